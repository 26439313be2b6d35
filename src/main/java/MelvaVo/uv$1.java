package MelvaVo;

public final class uv$1
{
}
