// Stand-in for oracle.json.common.DocumentCodecFactory.
package oracle.json.common;

public interface DocumentCodecFactory {
  DocumentCodec getCodec();
}
