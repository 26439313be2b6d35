package MelvaVo;

public class HandlerRegistry {
}
