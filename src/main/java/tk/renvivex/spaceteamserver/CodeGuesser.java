/*
 * Runs a code-guessing round against one ship system for a player. A secret of three distinct
 * characters is hidden among three decoys in a shuffled six-character alphabet, and each wrong
 * guess is stored with hit/miss feedback in five fixed slots. A correct guess counts an attempt
 * and draws a new code, until attempts reach maxAttempts; that locks the system and ends the game
 * through DataFiles.server. Every other outcome is reported through sendGuessResult.
 */
package tk.renvivex.spaceteamserver;

import java.util.Random;

import ship.Player;
import ship.PilotingSystem;
import ship.ShipSystem;

public class CodeGuesser
{
    public Player player;
    public int maxAttempts;
    /**
     * Counts solved codes; reaching maxAttempts ends the game, and only piloting systems reset it
     * when the guess slots overflow.
     */
    public int attempts;
    public int hintLimit;
    public int hintsUsed;
    public String code;
    public String alphabet;
    /**
     * Wrong guesses fill these slots in order, each paired with the matching feedback field; null
     * marks a free slot.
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
    public boolean isSpecial;
    
    private ShipSystem system;
    private static final String CHARSET = "QWERTYUIOPASDFGHJKLZXCVBNMqwertyuiopasdfghjklzxcvbnm1234567890";
    
    public CodeGuesser(Player player, ShipSystem system)
    {
        this.player = player;
        // With hackWalls at 1 or less, the first correct code already ends the game.
        maxAttempts = system.hackWalls;
        rollHintLimit();
        
        generateCode();
        this.system = system;
        isSpecial = (system instanceof PilotingSystem);
    }
    
    /**
     * Each code character is drawn with the earlier ones excluded, and the decoys exclude
     * everything drawn so far, so the six alphabet characters are all distinct. 'q' and 'Q' count
     * as different characters.
     */
    public void generateCode()
    {
        alphabet = "";
        code = pickCharExcluding("");
        code += pickCharExcluding(code);
        code += pickCharExcluding(code);
        
        // Shuffle the code characters together with three decoys
        String pool = code;
        pool += pickCharExcluding(pool);
        pool += pickCharExcluding(pool);
        pool += pickCharExcluding(pool);
        Random random = new Random();
        while (pool.length() > 0)
        {
            // Moves one random character from pool to alphabet per pass; replace removes just that
            // one because pool has no duplicates, so the loop runs six times.
            String next = "" + pool.charAt(random.nextInt(pool.length()));
            alphabet += next;
            pool = pool.replace(next, "");
        }
    }
    
    /**
     * The flag sent with the result is true only when this call started a new code.
     */
    public void submitGuess(String guess)
    {
        boolean flag = false;
        boolean change = false;
        if (guess.equals(code))
        {
            attempts += 1;
            if (attempts >= maxAttempts)
                change = true;
            else
            {
                resetHints();
                clearGuesses();
                generateCode();
                rollHintLimit();
                flag = true;
            }
        }
        else
        {
            String feedback;
            // With one attempt left and the player on another system, the feedback is a random
            // hint unrelated to the guess.
            if (player.getSystem() != system && (maxAttempts - attempts) == 1)
                feedback = randomHint();
            else
                feedback = computeFeedback(guess);
                        
            flag = recordGuess(guess, feedback);
        }
        
        if (change)
        {
            if (!system.disabled)
                system.lock();
            
            DataFiles.server.endGame(player);
        }
        else
            DataFiles.server.sendGuessResult(player, this, flag);
    }
    
    /**
     * Each marker appears independently with even odds, giving "", "[!] ", "[?]" or "[!] [?]".
     */
    private String randomHint()
    {
        Random random = new Random();
        String feedback = random.nextBoolean() ? "[!] " : "";
        feedback += random.nextBoolean() ? "[?]" : "";
        return feedback;
    }
    
    /**
     * Characters found in the code score '!' at the same index and '?' elsewhere; absent ones add
     * nothing, and repeats score separately. Code "aBc", guess "aac": index 0 hits, index 1
     * misses, index 2 hits, giving "[?] [!!]".
     */
    private String computeFeedback(String guess)
    {
        String misses = "";
        String hits = "";
        
        for (int i = 0; i < guess.length(); i++)
        {
            String c = "" + guess.charAt(i);
            if (code.contains(c))
            {
                // The index check stops a guess longer than the code from reading past its end;
                // the single-character c contains code.charAt(i) only when they are equal.
                if (i < code.length() && c.contains("" + code.charAt(i)))
                    hits += "!";
                else
                    misses += "?";
            }
        }
        
        String feedback = "";
        if (!misses.isEmpty())
            feedback = "[" + misses + "]";
        
        if (!hits.isEmpty())
        {
            if (!feedback.isEmpty())
                feedback += " ";
            
            feedback += "[" + hits + "]";
        }
        
        return feedback;
    }
    
    /**
     * Returns true only when all five slots were taken: the guess is dropped, and hints, slots,
     * code and hint limit all start over.
     */
    private boolean recordGuess(String guess, String feedback)
    {
        boolean flag = false;
        
        if (firstGuess == null)
        {
            firstGuess = guess;
            firstFeedback = feedback;
        }
        else if (secondGuess == null)
        {
            secondGuess = guess;
            secondFeedback = feedback;
        }
        else if (thirdGuess == null)
        {
            thirdGuess = guess;
            thirdFeedback = feedback;
        }
        else if (fourthGuess == null)
        {
            fourthGuess = guess;
            fourthFeedback = feedback;
        }
        else if (fifthGuess == null)
        {
            fifthGuess = guess;
            fifthFeedback = feedback;
        }
        else
        {
            if (isSpecial)
                resetAttempts();
            
            resetHints();
            clearGuesses();
            generateCode();
            rollHintLimit();
            flag = true;
        }
        
        return flag;
    }
    
    private void resetAttempts()
    {
        attempts = 0;
    }
    
    public void addAttempt()
    {
        attempts += 1;
    }
    
    private void rollHintLimit()
    {
        hintLimit = DataFiles.getHintLimit();
    }
    
    private void resetHints()
    {
        hintsUsed = 0;
    }
    
    public void useHint()
    {
        if (hintsUsed < hintLimit)
            hintsUsed += 1;
    }
    
    public void clearGuesses()
    {
        firstGuess = null;
        secondGuess = null;
        thirdGuess = null;
        fourthGuess = null;
        fifthGuess = null;
    }
    
    /**
     * Picks uniformly among the 62 charset characters not excluded; callers exclude at most five,
     * so the pool is never empty.
     */
    private String pickCharExcluding(String exclusions)
    {
        String pool = CHARSET;
        
        // Remove all exclusions from possibilities
        for (int i = 0; i < exclusions.length(); i += 1)
            pool = pool.replace("" + exclusions.charAt(i), "");
        
        Random random = new Random();
        String next = "" + pool.charAt(random.nextInt(pool.length()));
        
        return next;
    }
}
