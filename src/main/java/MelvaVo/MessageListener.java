package MelvaVo;

public class MessageListener {
}
