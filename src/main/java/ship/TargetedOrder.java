package ship;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class TargetedOrder extends AbstractTargeter {

    private boolean requiresLineOfSight;

    public TargetedOrder() {
        type = AiType.ENEMY_SHOOTER;
    }

    public TargetedOrder(boolean lineOfSight) {
        this();
        requiresLineOfSight = lineOfSight;
    }

    @Override
    protected boolean isValidTarget(Ship target) {
        if (target.cloaked) {
            return true;
        }
        if (isKnown(target.ownerName)) {
            return false;
        }
        if (isKnown(target.displayName)) {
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
    public boolean update() {
        if (ship == null){
            return false;
        }
        if (requiresLineOfSight && !isDue()) {
            return false;
        }
        super.update();
        serializeId();
        return false;
    }

    protected void serializeId() {
        collectTargets(ship);
    }

    protected void collectTargets(Ship owner) {
        if (owner.attackingShipIds.isEmpty()) {
            return;
        }
        HashSet<String> shipNames = new HashSet<>();
        shipNames.addAll(owner.attackingShipIds);
        shipNames.remove(owner.displayName);
        rememberNames(shipNames);
    }
}
