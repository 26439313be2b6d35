package MelvaVo;

public class RoiSettings {
}
