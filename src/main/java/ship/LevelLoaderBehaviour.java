package ship;

public class LevelLoaderBehaviour extends ConditionalOrder {

    public LevelLoaderBehaviour() {
        type = AiType.LEVEL_LOADER;
    }

    @Override
    public boolean update() {
        return false;
    }

}
