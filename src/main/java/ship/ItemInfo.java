/*
 * Message2 copied field by field from a HackingGame: the scrambled text, the attempt limit and
 * attempt count, the five guess strings and the five feedback strings, plus a boolean from the
 * caller. The constructor only copies string references and ints and reads nothing else from the
 * game; the no-argument form leaves every string null, both ints zero and the flag false.
 */
package ship;

import tk.renvivex.spaceteamserver.HackingGame;

public class ItemInfo extends Message2
{
  public String name;
  public int cost;
  public int mass;
  public String category;
  public String summary;
  public String detail;
  public String effect;
  public String sound;
  public String texture;
  public String color;
  public String tooltip;
  public String group;
  public String extra;
  public boolean sellable;


  public ItemInfo()
  {
  }


  public ItemInfo(HackingGame c, boolean b)
  {
    this.name = c.scrambled;
    this.cost = c.maxAttempts;
    this.mass = c.attempts;

    this.category = c.firstGuess;
    this.summary = c.secondGuess;
    this.detail = c.thirdGuess;
    this.effect = c.fourthGuess;
    this.sound = c.fifthGuess;

    this.texture = c.firstFeedback;
    this.color = c.secondFeedback;
    this.tooltip = c.thirdFeedback;
    this.group = c.fourthFeedback;
    this.extra = c.fifthFeedback;

    this.sellable = b;
  }
}
