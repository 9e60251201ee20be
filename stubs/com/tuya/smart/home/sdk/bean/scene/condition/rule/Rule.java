/* Stand-in for the Tuya home SDK (not served by any registry), written from the app's calls. */
package com.tuya.smart.home.sdk.bean.scene.condition.rule;

import java.util.ArrayList;
import java.util.List;

/** What a condition compares: getExpr() holds one entry, e.g. [subject, operator, value]. */
public abstract class Rule implements java.io.Serializable {
    protected final List<Object> expr = new ArrayList<>();

    public List<Object> getExpr() {
        return expr;
    }

    static ArrayList<Object> triple(Object subject, String operator, Object value) {
        ArrayList<Object> one = new ArrayList<>();
        one.add(subject);
        one.add(operator);
        one.add(value);
        return one;
    }
}
