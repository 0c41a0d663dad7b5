/*
 * Holds the reply to a like action: liked is a primitive that defaults to false, while success and
 * integervalue are boxed and stay null when not set.
 */
package campus.android.bildungscentrum.de.ocmobil.network.ws.data;

import java.io.Serializable;

public class WsLikeResponse implements Serializable {
    private boolean liked;
    /**
     * Unboxing a null success in a boolean test throws NullPointerException.
     */
    private Boolean success;
    private Integer integervalue;

    public boolean isLiked() {
        return liked;
    }

    public void setLiked(boolean liked) {
        this.liked = liked;
    }

    public Boolean getSuccess() {
        return success;
    }

    public void setSuccess(Boolean success) {
        this.success = success;
    }

    public Integer getIntegervalue() {
        return integervalue;
    }

    public void setIntegervalue(Integer integervalue) {
        this.integervalue = integervalue;
    }
}
