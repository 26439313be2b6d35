/*
 * Type-safe set of three outcomes for prompts about unsent work. Instances are compared by
 * identity, and toString returns the constant's name.
 */
package MelvaVo;

public final class QuestionResult {

    public static final QuestionResult NO_QUESTIONS = new QuestionResult("NO_QUESTIONS");

    public static final QuestionResult QUESTIONS_CANCEL = new QuestionResult("QUESTIONS_CANCEL");

    public static final QuestionResult QUESTIONS_OK = new QuestionResult("QUESTIONS_OK");

    private String name;

    private QuestionResult(final String s) {
        name = s;
    }

    public final String toString() {
        return name;
    }

}
