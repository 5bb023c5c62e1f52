package ship;

public class ServerVariableAbsent extends ServerVariablePresent {

    public ServerVariableAbsent() {
        type = EventCondition.SERVER_VARIABLE_ABSENT;
    }

    @Override
    public boolean isSatisfied(Sector sector, Vessel ship, Player crewman) {
        return !super.isSatisfied(sector, ship, crewman);
    }

}
