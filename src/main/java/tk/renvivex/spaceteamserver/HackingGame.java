/*
 * Runs one player's hacking puzzle against a ship system. Each wall is a three-character secret
 * hidden among six scrambled characters, and the player must guess the secret exactly. submitGuess
 * drives the game: wrong guesses get feedback markers and are stored in five slots, and a sixth
 * wrong guess rerolls the current wall. A correct guess clears the wall and deals a new one, until
 * maxAttempts walls are cleared. Finishing starts the target's reload unless it is destroyed and
 * sends the player an empty update. Every other guess sends this game's state, flagged with
 * whether the puzzle was reset.
 */
package tk.renvivex.spaceteamserver;

import java.util.Random;

import ship.PilotingSystem2;
import ship.PlayerShip;
import ship.ShipSystem2;

public class HackingGame
{
    public PlayerShip player;
    /**
     * The number of exact guesses needed to finish, taken from the target's hackWalls.
     */
    public int maxAttempts;
    /**
     * Counts correct guesses, and recordFailure also adds to it. submitGuess compares it with
     * maxAttempts only after a correct guess.
     */
    public int attempts;
    public int hintLimit;
    public int hintsUsed;
    public String secret;
    /**
     * The secret's three characters plus three decoys, in random order.
     */
    public String scrambled;

    /**
     * Five guess slots filled in order; a null slot is free.
     */
    public String firstGuess;
    public String secondGuess;
    public String thirdGuess;
    public String fourthGuess;
    public String fifthGuess;

    public String firstFeedback;
    public String secondFeedback;
    public String thirdFeedback;
    public String fourthFeedback;
    public String fifthFeedback;
    
    //hacking piloting- special behavior is used
    public boolean special;
    private ShipSystem2 target;
    
    private static final String CHARSET = "QWERTYUIOPASDFGHJKLZXCVBNMqwertyuiopasdfghjklzxcvbnm1234567890";

    public HackingGame(PlayerShip player, ShipSystem2 target)
    {
        this.player = player;
        maxAttempts = target.hackWalls;
        rollHintLimit();
        generateSecret();
        this.target = target;
        
        special = target instanceof PilotingSystem2;
    }
    
    public void generateSecret()
    {
        //the secret is 3 chars, the scrambled pool holds them plus 3 more
        scrambled = "";
        // Each call excludes the characters already picked, so the secret and the pool hold only
        // distinct characters. Case matters, so 'q' and 'Q' count as different.
        secret = pickRandomCharacter("");
        secret += pickRandomCharacter(secret);
        secret += pickRandomCharacter(secret);
        String pool = secret;
        pool += pickRandomCharacter(pool);
        pool += pickRandomCharacter(pool);
        pool += pickRandomCharacter(pool);
        
        //scramble up the pool
        Random gen = new Random();
        while(pool.length() > 0)
        {
            // String.replace removes every occurrence of the character, which here is exactly one
            // because pool characters are distinct. Each pass therefore shortens the pool by one,
            // and scrambled ends as a permutation of all six.
            String ROFL = "" + pool.charAt(gen.nextInt(pool.length()));
            scrambled+=ROFL;
            pool = pool.replace(ROFL, "");
        }
    }

    public void submitGuess(String g)
    {
        boolean hacked = false;
        boolean reset = false;

        //an exact match solves one wall
        if(g.equals(secret))
        {
            attempts++;
            // Example: with maxAttempts 3, the first two correct guesses deal fresh secrets and
            // the third completes the hack. With maxAttempts of 1 or less, the first correct guess
            // completes it.
            if(attempts >= maxAttempts)
            {
                hacked = true;
            }
            else
            {
                // Dealing the next wall clears the hints and guess slots and rerolls the hint
                // limit, but keeps attempts.
                resetHintsUsed();
                clearGuesses();
                generateSecret();
                rollHintLimit();
                reset = true;
            }
        }
        else
        {
            // Real feedback is replaced by noise only on the last remaining wall, and only while
            // the player's current object is not the target.
            String feedback;
            
            //give noise
            if(player.getCurrentObject() != target && maxAttempts - attempts == 1)
                feedback = generateNoiseHint();
            else
                //give normal feedback
                feedback = computeFeedback(g);
            
            // A true result means all five slots were full: this guess is not stored and the wall
            // is rerolled.
            reset = recordGuess(g, feedback);
            
            if(reset)
            {
                // On a piloting target a reroll also wipes the cleared walls, so the whole hack
                // starts over; other targets keep their progress.
                if(special)
                    resetAttempts();
                
                resetHintsUsed();
                clearGuesses();
                generateSecret();
                rollHintLimit();
            }
        }

        // A finished hack sends an empty message instead of this game's state.
        if(hacked)
        {
            if(!target.destroyed)
                target.startReload();
            GameConfig.network.sendEmpty(player);
        }
        else
            GameConfig.network.sendFlagged(player, this, reset);
    }
    
    private String generateNoiseHint()
    {
        Random rand = new Random();
        
        String feedback = "";
        // Each marker appears independently with even odds, giving "", "[!] ", "[?]" or "[!] [?]".
        if(rand.nextBoolean())
            feedback += "[!] ";
        if(rand.nextBoolean())
            feedback += "[?]";
        return feedback;
    }
    
    //compare secret and guessed, return feedback on matches
    private String computeFeedback(String g)
    {
        //compute matching values
        String known = "";
        String ad = "";
        
        // Each guessed character found anywhere in the secret earns one mark: "!" at the same
        // index, otherwise "?". Characters missing from the secret earn nothing, and repeated
        // characters are each counted. Example: secret "aBc" with guess "acB" marks a with "!" and
        // c and B with "?", giving "[??] [!]".
        for(int i = 0; i < g.length(); i++)
        {
            String curr = "" + g.charAt(i);
            if(secret.contains(curr))
            {
                if(i < secret.length() && curr.contains("" + secret.charAt(i)))
                    ad += "!";
                else
                    known += "?";
            }
        }
        
        // Question marks come first and exclamation marks second, with a space only when both are
        // present. A guess with no matches yields an empty string.
        String total = "";
        if(!known.isEmpty())
            total += "[" + known + "]";
        if(!ad.isEmpty())
        {
            if(!total.isEmpty())
                total += " ";
            total += "[" + ad + "]";
        }
        return total;
    }
    
    //store the guess and its feedback, returns true when all slots were already used
    private boolean recordGuess(String g, String feedback)
    {
        boolean clearGuessesNow = false;
        if(firstGuess == null)
        {
            firstGuess = g;
            firstFeedback = feedback;
        }
        else
        if(secondGuess == null)
        {
            secondGuess = g;
            secondFeedback = feedback;
        }
        else
        if(thirdGuess == null)
        {
            thirdGuess = g;
            thirdFeedback = feedback;
        }
        else
        if(fourthGuess == null)
        {
            fourthGuess = g;
            fourthFeedback = feedback;
        }
        else
        if(fifthGuess == null)
        {
            fifthGuess = g;
            fifthFeedback = feedback;
        }
        else
        {
            //5 failure marks it is a failure
            clearGuessesNow = true;
        }
        return clearGuessesNow;
    }
    
    private void resetAttempts()
    {
        attempts = 0;
    }
    
    /**
     * Adds to the same counter that correct guesses advance; submitGuess looks at it again only
     * after the next correct guess.
     */
    public void recordFailure()
    {
        attempts++;
    }

    private void rollHintLimit()
    {
        hintLimit = GameConfig.nextHintLimit();
    }

    private void resetHintsUsed()
    {
        hintsUsed = 0;
    }

    /**
     * Calls made after the limit is reached are ignored.
     */
    public void useHint()
    {
        if(hintsUsed < hintLimit)
            hintsUsed++;
    }

    /**
     * Only the guesses are nulled. The feedback strings stay until recordGuess overwrites them
     * when it refills a slot.
     */
    public void clearGuesses()
    {
        firstGuess = null;
        secondGuess = null;
        thirdGuess = null;
        fourthGuess = null;
        fifthGuess = null;
    }

    private String pickRandomCharacter(String filter)
    {
        String easy = CHARSET;
        // Removes every filter character from the 62-character set. Callers pass at most five
        // distinct characters, so at least 57 remain for the uniform pick below.
        for(int i = 0; i < filter.length(); i++)
            easy = easy.replace("" + filter.charAt(i), "");
        return "" + easy.charAt(new Random().nextInt(easy.length()));
    }
}
