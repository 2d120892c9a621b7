package zenratia.client;

import com.simsilica.es.EntityId;

import java.io.File;

/**
 *  What the client remembers of a game it played: the world's
 *  folder and the player's user id and entity.
 */
public class GameInfo {

    /**
     * The field names are the JSON keys in the client state file. Renaming one leaves that field
     * null for games already stored.
     */
    public File worldDir;
    public String userId;
    public EntityId userEntity;
    public EntityId character;

    public GameInfo( File worldDir, String userId, EntityId userEntity, EntityId character ) {
        this.worldDir = worldDir;
        this.userId = userId;
        this.userEntity = userEntity;
        this.character = character;
    }

    @Override
    public String toString() {
        return "GameInfo[worldDir=" + worldDir + ", userId=" + userId + ", userEntity=" + userEntity
                + ", character=" + character + "]";
    }
}
