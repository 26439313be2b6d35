package MelvaVo;

public class G
{
}
