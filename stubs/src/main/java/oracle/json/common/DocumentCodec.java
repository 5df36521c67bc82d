// Stand-in for oracle.json.common.DocumentCodec: turns documents of type T into the stored binary image and back.
package oracle.json.common;

public interface DocumentCodec<T> {
  void loadDocument(T doc);

  void loadImage(byte[] image);

  void setRemoveKey(boolean removeKey);

  void setNewKey(String key, boolean isObjectId);

  T getDocument();

  byte[] getImage();

  void detachFactory();
}
