/*
 * Inverts ServerVariablePresent.test, including its any_value mode, so it holds when the variable
 * is missing, empty or differs.
 */
package ship;

public class ServerVariableAbsent extends ServerVariablePresent {

    public ServerVariableAbsent() {
        type = EventCondition.SERVER_VARIABLE_ABSENT;
    }

    @Override
    public boolean test(Sector3 sector, Ship2 ship, Crewman2 crewman) {
        return !super.test(sector, ship, crewman);
    }

}
