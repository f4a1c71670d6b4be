package listener;

/**
 * The Dropbox session that AppRegistry keeps for the Dropbox screen and DropboxService: a Dropbox
 * client (see util.DropboxStore.getListener()).
 */
public interface Listener extends l1.b_2 {
}
