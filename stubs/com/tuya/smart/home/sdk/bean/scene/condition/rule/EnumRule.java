/* Stand-in for the Tuya home SDK (not served by any registry), written from the app's calls. */
package com.tuya.smart.home.sdk.bean.scene.condition.rule;

/** Equal to one named value. */
public class EnumRule extends Rule {
    public static EnumRule newInstance(String subject, String value) {
        EnumRule rule = new EnumRule();
        rule.expr.add(triple(subject, "==", value));
        return rule;
    }
}
