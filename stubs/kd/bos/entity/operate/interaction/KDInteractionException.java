/* Stand-in of the host platform: a validator asks the user to confirm; the operation stops until answered. */
package kd.bos.entity.operate.interaction;

import kd.bos.exception.KDBizException;

public class KDInteractionException extends KDBizException {
    private final String sponsor;
    private final InteractionContext interactionContext;

    public KDInteractionException(String sponsor, InteractionContext interactionContext) {
        super(sponsor);
        this.sponsor = sponsor;
        this.interactionContext = interactionContext;
    }

    public String getSponsor() {
        return sponsor;
    }

    public InteractionContext getInteractionContext() {
        return interactionContext;
    }
}
