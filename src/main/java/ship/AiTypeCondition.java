/*
 * Tests whether the mobs' AI tasks include the configured AI types, per mob, through
 * BaseCondition's sector and ship scans. Properties from setProperty fill the type list and the
 * all_req flag, and serialize writes both back after the base fields.
 */
package ship;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import tk.renvivex.spaceteamserver.GameConfig;

public class AiTypeCondition extends BaseCondition {
    public List<AiType2> aiTypes;
    public boolean requireAll;

    public AiTypeCondition() {
        this.aiTypes = new ArrayList<>();
        this.type = EventCondition.MOB_AI_ABSENT;
    }

    @Override
    public boolean matches(Crewman2 c) {
        // Task AI types are collected into a set first, so a type shared by several tasks counts
        // once. For example, with types [A, B] and tasks {A}, the result is true without all_req
        // because B is missing, and false with all_req because A is present.
        final Set<AiType2> mobTasks = new HashSet<>();
        for (int i = 0; i < c.tasks.size(); ++i) {
            mobTasks.add(c.tasks.get(i).aiType);
        }
        // Without all_req a missing type matches at once; with all_req a present type fails at once.
        for (final AiType2 type : this.aiTypes) {
            if (!mobTasks.contains(type)) {
                if (!this.requireAll) {
                    return true;
                }
                continue;
            }
            if (this.requireAll) {
                return false;
            }
        }
        // This is reached only when no early return fired, so it is true with all_req (every type
        // was absent) and false without it (every type was present); an empty list also lands
        // here.
        return this.requireAll;
    }

    @Override
    public void setProperty(final String key, final String value) {
        if (key.equalsIgnoreCase("ai_type")) {
            // Values that parseAiType turns into null are dropped silently.
            final AiType2 type = GameConfig.parseAiType(value);
            if (type != null) {
                this.aiTypes.add(type);
            }
        }
        else if (key.equalsIgnoreCase("all_req")) {
            // Only "1" or "true", in any case, set the flag; any other value clears it.
            this.requireAll = ("1".equalsIgnoreCase(value) || "true".equalsIgnoreCase(value));
        }
        else {
            super.setProperty(key, value);
        }
    }

    @Override
    public boolean isValid() {
        return !this.aiTypes.isEmpty();
    }

    @Override
    public String serialize() {
        return super.serialize() + "all_req=" + this.requireAll + ";" + this.describeAiTypes();
    }

    private String describeAiTypes() {
        String value = "";
        if (!this.aiTypes.isEmpty()) {
            for (final AiType2 type : this.aiTypes) {
                // Each type gets its own ai_type entry, in list order.
                value = value + "ai_type=" + type + ";";
            }
        }
        return value;
    }
}
