/*
 * A LEVEL_LOADER behaviour whose canRun does nothing and always returns false.
 */
package ship;

public class LevelLoaderBehaviour extends ConditionalOrder {

    public LevelLoaderBehaviour() {
        aiType = AiType2.LEVEL_LOADER;
    }

    @Override
    public boolean canRun() {
        return false;
    }

}
