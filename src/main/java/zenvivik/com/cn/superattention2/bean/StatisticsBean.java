/*
 * One statistics record whose fields, including datetime, level, elapsed time and grade, are all
 * kept as strings. The constructor sets all five fields.
 */
package zenvivik.com.cn.superattention2.bean;

public class StatisticsBean {
    public String type;
    public String datetime;
    public String level;
    public String elapsed_time;
    public String grade;

    public StatisticsBean(String type, String datetime, String level, String elapsed_time, String grade) {
        this.type = type;
        this.datetime = datetime;
        this.level = level;
        this.elapsed_time = elapsed_time;
        this.grade = grade;
    }
}
