package MelvaVo;

public class UpgradeListener {
}
