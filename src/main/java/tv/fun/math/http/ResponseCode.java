/*
 * Integer result codes shared by the HTTP layer: 200 for success, negative values for HTTP-call
 * and locally detected failures, and positive non-200 values that come back in HTTP responses and
 * may be shown to the user.
 */
package tv.fun.math.http;

/**
 * The negative codes cannot clash with RET_OK or any positive code, so one int result can carry
 * either kind.
 */
public class ResponseCode {
    public static final int RET_OK = 200;

    /**
     * http 错误返回码
     */
    public static final int E_UNKNOWN = -1000;
    /**
     * E_UNKNOWN, E_NO_RET and E_RET_ERROR count down from -1000, and the local codes continue from
     * -1005; a new code needs an unused value in this range.
     */
    public static final int E_NO_RET = -1001;
    public static final int E_RET_ERROR = -1002;

    /**
     * 本地定义错误码
     */
    public static final int E_PARAM_INVALID = -1005;
    // 用户token没有获取到
    public static final int E_TOKEN_NOT_EXIST = -1006;
    // 非富视平台
    public static final int E_LOCAL_NOT_FUNTV_PLATFORM = -1007;
    // 本地用户信息不存在
    public static final int E_LOCAL_ACCOUNT_NOT_EXIST = -1008;

    /**
     * http返回会显示的错误返回码
     */
    //验证码错误
    public static final int RET_VERCODE_ERROR = 428;
    //用户已存在
    public static final int RET_ACCOUNT_EXIST = 439;
    //手机号非法
    public static final int RET_PHONE_TRANSFER_FAILED = 603;
    //获取手机验证码失败
    public static final int RET_SENDCODE_FAILED = 605;
    //获取密码失败
    public static final int RET_FIND_PWD_FAILED = 606;
    //手机号已被其他账号绑定
    public static final int RET_ACCOUNT_BOUNDED = 608;
    //单位未分配
    public static final int RET_NOT_DISTRIBUTE = 702;
    //账号未注册
    public static final int RET_ACCOUNT_UNREGISTER = 1403;
    //验证码已达上限
    public static final int RET_VERCODE_UPPER_LIMITED = 438;

}
