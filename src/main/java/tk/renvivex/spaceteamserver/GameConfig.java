package tk.renvivex.spaceteamserver;

public class GameConfig
{


}
