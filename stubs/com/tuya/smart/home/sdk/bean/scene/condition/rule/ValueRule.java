/* Stand-in for the Tuya home SDK (not served by any registry), written from the app's calls. */
package com.tuya.smart.home.sdk.bean.scene.condition.rule;

/** A number compared with "<", "==" or ">". */
public class ValueRule extends Rule {
    public static ValueRule newInstance(String subject, String operator, int value) {
        ValueRule rule = new ValueRule();
        rule.expr.add(triple(subject, operator, value));
        return rule;
    }
}
