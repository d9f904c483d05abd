/*
 * Stand-in for the platform's interaction exception: stops the operation to ask the user a question.
 */
package kd.bos.entity.operate.interaction;

public class KDInteractionException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    private final String sponsor;
    private final transient InteractionContext interactionContext;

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
