/*
 * Response fields: a status code and message, plus a user id and token.
 */
package zenvivik.com.cn.superattention2.bean;

/**
 * 请求返回值
 */
public class ApiResponse {
    public int code;
    public String msg;

    public int uid;
    public String token;

}
