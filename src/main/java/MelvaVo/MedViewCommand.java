package MelvaVo;

public class MedViewCommand {
}
