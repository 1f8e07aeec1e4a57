package modeling.common;

/**
 * 오류 메시지 정의 클래스.
 * 
 */
public class Msg {
    /**
     * 기본 생성자.
     * 
     * @param n 오류 코드.
     * @param s 오류 메시지
     * 
     */
    public Msg(int n, String s) {
        // Code and text are fixed here; there are no setters, and ExceptionUtil copies both into
        // the exception.
        code = n;
        text = s;
    }
    
    /**
     * 오류 메시지 조회.
     * 
     * @return 오류 메시지
     * 
     */
    public String getText() {
        return text;
    }

    /**
     * 오류 코드 조회.
     * 
     * @return 오류 코드
     * 
     */
    public int getCode() {
        return code;
    }

    private int code;
    private String text;
}
