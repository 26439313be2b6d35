package MelvaVo;

public class ProMedicusCall {
}
