/*
 * AI that takes no action and always reports false.
 */
package ship;

public class LevelLoader extends ShipAi {

    public LevelLoader() {
        this.aiType = AiType.LEVEL_LOADER;
    }

    @Override
    public boolean isSatisfied() {
        return false;
    }
}
