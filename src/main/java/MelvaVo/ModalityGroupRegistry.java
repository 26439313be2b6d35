package MelvaVo;

public class ModalityGroupRegistry
{
}
