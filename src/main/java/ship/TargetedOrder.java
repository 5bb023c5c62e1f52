package ship;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class TargetedOrder extends AbstractTargeter {

    private boolean requiresLineOfSight;

    public TargetedOrder() {
        aiType = AiType2.ENEMY_SHOOTER;
    }

    public TargetedOrder(boolean lineOfSight) {
        this();
        requiresLineOfSight = lineOfSight;
    }

    @Override
    protected boolean isValidTarget(Ship2 target) {
        if (target.cloaked) {
            return true;
        }
        if (isKnown(target.ownerName)) {
            return false;
        }
        if (isKnown(target.id)) {
            return false;
        }
        if (target.crewNames.size() > 0) {
            List<String> crew = new ArrayList<>();
            crew.addAll(target.crewNames);
            for (String name : crew) {
                if (isKnown(name)) {
                    return false;
                }
            }
        }
        return true;
    }

    @Override
    public boolean canRun() {
        if (ship == null){
            return false;
        }
        if (requiresLineOfSight && !isDone()) {
            return false;
        }
        super.canRun();
        serializeId();
        return false;
    }

    protected void serializeId() {
        collectTargets(ship);
    }

    protected void collectTargets(Ship2 owner) {
        if (owner.attackingShipIds.isEmpty()) {
            return;
        }
        HashSet<String> shipNames = new HashSet<>();
        shipNames.addAll(owner.attackingShipIds);
        shipNames.remove(owner.id);
        rememberNames(shipNames);
    }
}
