package cc.lotuscard;

import com.dradabex.ymlibrary.data.model.common.user.Nation;

public class IdCardParseUtils {

    /**
     * The nationality's name for its code on the card; null for an unknown code.
     */
    public static String decodeNation(int code) {
        for (Nation nation : Nation.values()) {
            if (nation.getCode() == code) {
                return nation.getName();
            }
        }
        return null;
    }
}
