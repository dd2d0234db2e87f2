package android.jiang.com.library;

/**
 * Code and message of a failed or empty answer.
 */
public class ws_ret {
    private int code;
    private String msg;

    public ws_ret(int code, String msg) {
        this.code = code;
        this.msg = msg;
    }

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }
}
