/*
 * Callback that DataReader.updateAll invokes before drawing each visible sprite.
 */
package Game;

public interface GameListener {
     void onEntityDone(DataReader entity);
}
