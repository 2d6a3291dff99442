package zenvivik.com.cn.superattention2.engine;

import zenvivik.com.cn.superattention2.bean.ApiResponse;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

/**
 * All endpoints are relative to ApiCenter's base URL and send form-encoded bodies.
 */
public interface ApiService {
    /*
     *
     *自动登录
     *@param time 时间戳
     *@param sign 签名
     *@param uid 用户uid
     *@return response
     *
     */
    @FormUrlEncoded
    @POST("autoLogin")
    Call<ApiResponse> autoLogin(@Field("timestamp") long time,@Field("sign") String sign,@Field("uid") String uid);

    /*
     *
     *修改密码
     *@param time 时间戳
     *@param uid 用户uid
     *@param oldPass 旧密码
     *@param newPass 新密码
     *@return response
     *
     */
    @FormUrlEncoded
    @POST("change")
    Call<ApiResponse> changePwd(@Field("timestamp") long time,@Field("uid") String uid, @Field("oldPass") String oldPass, @Field("newPass") String newPass);

    /*
     *
     * 校验短信验证码
     * @param time 时间戳
     * @param phone 手机号码
     * @param code 验证码
     * @return response
     *
     */
    @FormUrlEncoded
    @POST("checkCode")
    Call<ApiResponse> checkCode(@Field("timestamp") long time,@Field("phone") String phone,@Field("code") String code);

    /*
     *
     * 短信验证码登录
     * @param phone 手机号码
     * @param code 验证码
     * @return response
     *
     */
    @FormUrlEncoded
    @POST("codeLogin")
    Call<ApiResponse> codeLogin(@Field("phone") String phone, @Field("code") String code, @Field("deviceId") String registrationId);

    /*
     * 用户登录
     * @param time 时间戳
     * @param phone 手机号码
     * @param pass 密码
     * @return response
     */
    @FormUrlEncoded
    @POST("login")
    Call<ApiResponse> login(@Field("timestamp") long time, @Field("phone") String phone, @Field("pass") String pass, @Field("deviceId") String registrationId);

    /*
     *
     * 用户注册
     * @param time 时间戳
     * @param phone 手机号码
     * @param pass 密码
     * @param code 验证码
     * @param key 短信验证key
     * @return response
     *
     */
    @FormUrlEncoded
    @POST("reg")
    Call<ApiResponse> register(@Field("timestamp") long time, @Field("phone") String phone, @Field("pass") String pass, @Field("code") String code, @Field("key") String key, @Field("deviceId") String registrationId);

    /*
     *
     * 重置密码
     * @param time 时间戳
     * @param phone 手机号码
     * @param pass 密码
     * @return response
     *
     */
    @FormUrlEncoded
    @POST("reset")
    Call<ApiResponse> resetPwd(@Field("timestamp") long time,@Field("phone") String phone, @Field("pass") String pass);

    /*
     *
     * 发送短信验证码
     * @param phone 手机号码
     * @return response
     *
     */
    @FormUrlEncoded
    @POST("sendSms")
    Call<ApiResponse> sendSms(@Field("phone") String phone);
}
