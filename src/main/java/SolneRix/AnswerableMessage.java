package SolneRix;

// A message from which an answer message can be created for an association.
public interface AnswerableMessage {
    /**
     * Builds the reply to this message for the given association.
     */
    public Message createAnswerMessage(Association a) throws SolneRixException;
}
