package MelvaVo;

/**
 * Empty type used only as a marker parameter to reach a constructor.
 */
public final class CaseDetailsToggle$1 {
}
