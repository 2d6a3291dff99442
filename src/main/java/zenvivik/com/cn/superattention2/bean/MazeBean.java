/*
 * Three mazes, each with five road lists. getRoads returns the lists as an array in road_01 to
 * road_05 order.
 */
package zenvivik.com.cn.superattention2.bean;

import java.util.ArrayList;

public class MazeBean {
    public Maze migong_01;
    public Maze migong_02;
    public Maze migong_03;

    public class Maze{
        public ArrayList<String> road_01;
        public ArrayList<String> road_02;
        public ArrayList<String> road_03;
        public ArrayList<String> road_04;
        public ArrayList<String> road_05;

        /**
         * A fresh array is built on each call, and any road that was never set appears as a null
         * element.
         */
        public ArrayList<String>[] getRoads(){
            return new ArrayList[]{
                    road_01,road_02,road_03,road_04,road_05
            };
        }
    }
}
