/*
 * Entry point that only constructs a GameConfig; command-line arguments are ignored.
 */
package tk.renvivex.spaceteamserver;

public class Main 
{
    public static void main(String[] args)
    {
        //start the server
        new GameConfig();
    }
}
