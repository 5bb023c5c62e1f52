/*
 * A drifting player object that moves by its velocity, spins, slows by friction and tracks whether
 * its brief state changed since the previous tick. update runs thrust, rotation, friction and the
 * change check in that order, leaving destination one step ahead for the world to test against the
 * arena. serializeFull writes thirteen ';'-separated fields, and load reads them back in the same
 * order once they are split.
 */
package ship;

import java.util.Random;
import tk.renvivex.spaceteamserver.GameConfig;
import tk.renvivex.spaceteamserver.ModelBase;
import tk.renvivex.spaceteamserver.Vector2;

public class Player2 extends GameObject {
   public String name;
   public int health;
   public int score;
   public int lives;
   public int ammo;
   public Vector2 velocity;
   private static final int MAX_LIFE = 10;
   public int variant;
   public int spinSpeed;
   private static final int SPAWN_FRAMES = 4;
   public static final int MAX_SIZE = 9;
   public ModelBase pilot;
   public Crewman2 ship;
   public Vector2 destination;
   private boolean dirty;
   private String lastStatus;

   public Player2(String name, int health, int score, int lives, int ammo) {
      this(name);
      this.health = health;
      this.score = score;
      this.lives = lives;
      this.ammo = ammo;
   }

   /**
    * variant starts at 0..3, and spinSpeed is a random value in (-10, 10) truncated toward zero,
    * so it falls in -9..9.
    */
   public Player2(String name) {
      this();
      this.name = name;
      Random rand = new Random();
      this.variant = rand.nextInt(4);
      this.spinSpeed = (int)((rand.nextDouble() - 0.5D) * 20.0D);
   }

   /**
    * reset gives each velocity component a random value in [-5, 5), so a new player usually starts
    * out moving.
    */
   public Player2() {
      this.name = "";
      this.velocity = new Vector2();
      this.width = 24;
      this.height = 24;
      this.reset();
   }

   @Override
   public void update() {
      this.applyThrust();
      this.rotate();
      this.applyFriction();
      this.updateDirtyFlag();
   }

   /**
    * Compares the brief form with the previous tick's, so the first call is always dirty because
    * lastStatus starts null. Positions are truncated there, so movement that stays within the same
    * whole unit does not mark the player dirty.
    */
   private void updateDirtyFlag() {
      String status = this.serializeBrief();
      this.dirty = !status.equals(this.lastStatus);
      this.lastStatus = status;
   }

   /**
    * Wraps the rotation into 0..360: 355 with spin 9 becomes 4, and -3 becomes 357, while exactly
    * 360 is kept.
    */
   private void rotate() {
      this.rotation += this.spinSpeed;
      if(this.rotation > 360) {
         this.rotation -= 360;
      }

      if(this.rotation < 0) {
         this.rotation += 360;
      }

   }

   /**
    * destination is moved to the next step's position only while moving; GameWorld reads it to
    * stop a player about to leave the arena.
    */
   private void applyThrust() {
      if(this.isMoving()) {
         this.position.add(this.velocity);
         this.destination = this.position.copy();
         this.destination.add(this.velocity);
      }
   }

   public boolean isMoving() {
      return this.velocity.x != 0.0D || this.velocity.y != 0.0D;
   }

   /**
    * Each axis keeps 0.99 of its speed per tick and snaps to 0 below 0.01, so isMoving eventually
    * turns false; a component of 5 drops below 0.01 after about 619 ticks.
    */
   private void applyFriction() {
      if(this.velocity != null && (this.velocity.x != 0.0D || this.velocity.y != 0.0D)) {
         this.velocity.x *= 0.9900000095367432D;
         this.velocity.y *= 0.9900000095367432D;
         if(Math.abs(this.velocity.x) < 0.009999999776482582D) {
            this.velocity.x = 0.0D;
         }

         if(Math.abs(this.velocity.y) < 0.009999999776482582D) {
            this.velocity.y = 0.0D;
         }
      }

      // Spin moves one step toward zero only when decay is enabled and GameConfig marks the tick
      // as a decay tick.
      if(this.spinSpeed != 0 && GameConfig.isSpinDecayEnabled() && GameConfig.isSpinDecayTick()) {
         if(this.spinSpeed < 0) {
            ++this.spinSpeed;
         } else {
            --this.spinSpeed;
         }
      }

   }

   public void stop() {
      this.velocity.x = 0.0D;
      this.velocity.y = 0.0D;
   }

   @Override
   public void reset() {
      this.randomizeVelocity();
      this.dirty = true;
   }

   private void randomizeVelocity() {
      Random rand = new Random();
      this.velocity = new Vector2((rand.nextDouble() - 0.5D) * 10.0D, (rand.nextDouble() - 0.5D) * 10.0D);
   }

   public void tickShip() {
      if(this.ship != null) {
         this.ship.releaseTool();
      }

   }

   public boolean hasPilot() {
      return this.pilot != null;
   }

   public String pilotName() {
      return this.hasPilot()?this.pilot.getTypeKey():"none";
   }

   public String serializeFull() {
      return this.id + ";" + this.position.x + ";" + this.position.y + ";" + this.velocity.x + ";" + this.velocity.y + ";" + this.rotation + ";" + this.health + ";" + this.name + ";" + this.variant + ";" + this.pilotName() + ";" + this.score + ";" + this.lives + ";" + this.ammo + ";";
   }

   /**
    * Brief form used for change detection: truncated position, rotation, variant and a 0/1 flag
    * for whether ship is set.
    */
   public String serializeBrief() {
      return this.id + ";" + (int)this.position.x + ";" + (int)this.position.y + ";" + this.rotation + ";" + this.variant + ";" + this.shipFlag() + ";";
   }

   private int shipFlag() {
      return this.ship == null?0:1;
   }

   /**
    * Reads the thirteen fields in serializeFull's order. Fewer fields, or a non-numeric number
    * field, throws at that field after the earlier fields are already assigned.
    */
   public void load(String[] fields) {
      this.id = fields[0];
      this.position = new Vector2(Double.parseDouble(fields[1]), Double.parseDouble(fields[2]));
      this.velocity = new Vector2(Double.parseDouble(fields[3]), Double.parseDouble(fields[4]));
      this.rotation = Integer.parseInt(fields[5]);
      this.health = Integer.parseInt(fields[6]);
      this.name = fields[7];
      this.variant = Integer.parseInt(fields[8]);
      // the pilot is stored as "kind:reference"
      String[] pilotFields = fields[9].split(":");
      // "none", or any value without ':', has one part and leaves the current pilot unchanged;
      // only a SHIP_SYSTEM kind creates one, and setPilot then overwrites the variant just read
      // with 4.
      if(pilotFields.length > 1 && GameConfig.parseTargetKind(pilotFields[0]) == TargetKind.SHIP_SYSTEM) {
         this.setPilot(GameConfig.createSystem(pilotFields[1]));
      }

      this.score = Integer.parseInt(fields[10]);
      this.lives = Integer.parseInt(fields[11]);
      this.ammo = Integer.parseInt(fields[12]);
   }

   /**
    * A non-null pilot forces variant to 4, outside the 0..3 range chosen at construction; a null
    * pilot leaves variant unchanged.
    */
   public void setPilot(ModelBase pilot) {
      this.pilot = pilot;
      if(this.pilot != null) {
         this.variant = 4;
      }

   }

   public boolean isDirty() {
      return this.dirty;
   }
}
