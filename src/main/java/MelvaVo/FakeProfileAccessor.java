package MelvaVo;

public class FakeProfileAccessor {
}
