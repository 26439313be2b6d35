package MelvaVo;

public class ProMedicusSettingsListener {
}
