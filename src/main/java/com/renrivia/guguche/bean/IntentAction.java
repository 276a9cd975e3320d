package com.renrivia.guguche.bean;

/**
 * Event posted on the Otto bus. callfrom names the sender (or the action), and callParameter
 * carries its payload: a JSON string or a single word.
 */
public class IntentAction {
    private String callfrom;
    private String callParameter;

    public String getCallfrom() {
        return callfrom;
    }

    public void setCallfrom(String callfrom) {
        this.callfrom = callfrom;
    }

    public String getCallParameter() {
        return callParameter;
    }

    public void setCallParameter(String callParameter) {
        this.callParameter = callParameter;
    }
}
