/*
 * Reads and writes the pool mapping file, url-mapping.xml, inside the configured folder,
 * converting between XML and PoolMapping objects through the injected JAXB contexts. The folder is
 * optional: with no folder, exists is false, file is null, and read() returns an empty list. JAXB
 * errors are rethrown as IOException, so callers handle a single failure type.
 */
package oracle.dbtools.url.mapping.file;

import jakarta.inject.Inject;
import jakarta.inject.Named;
import jakarta.xml.bind.JAXBException;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import oracle.dbtools.common.util.Files;
import oracle.dbtools.common.util.Iterables;
import oracle.dbtools.common.xml.JAXBContexts;
import oracle.dbtools.plugin.api.di.annotations.Optional;
import oracle.dbtools.plugin.api.di.annotations.Provides;
import oracle.dbtools.plugin.api.logging.Log;

@Provides
public class PoolConfigs {

  private final Path configurationFolder;
  private final Log          log;
  private final JAXBContexts xml;
  
  @Inject
  public PoolConfigs(Log log, @Optional @Named("conf-folder") Path configurationFolder, JAXBContexts xml) {
    this.log                 = log;
    this.configurationFolder = configurationFolder;
    this.xml                 = xml;
  }
  
  public boolean exists() {
    if (configurationFolder == null) {
      return false;
    }
    return Files.exists(file());
  }
  
  public Path file() {
    if (configurationFolder == null) {
      return null;
    }
    Path poolConfigFile = configurationFolder.resolve(POOL_CONFIG_FILE);
    return poolConfigFile;
  }
  
  public List<PoolMapping> read(Reader stream) throws IOException {
    try {
      PoolConfig mappings = xml.read(stream, PoolConfig.class, PoolMapping.class);
      
      return mappings.mappings();
    } catch (JAXBException e) {
      throw new IOException(e);
    }
  }
  
  public void write(Iterable<PoolMapping> mappings) throws IOException {
    // Creates the folder on first write so the file can be opened.
    if (!Files.exists(configurationFolder)) {
      Files.mkdirs(configurationFolder);
    }
    
    try (Writer stream = Files.writer(file())) {
      write(stream, mappings);
    }
  }
  
  /**
   * Returns -1 when the file does not exist. On an I/O error it logs and returns the current time,
   * so the file appears to have just changed.
   */
  long lastModified() {
    try {
      Path file = file();
      return Files.exists(file) ? Files.lastModified(file) : -1L;
    } catch (IOException e) {
      log.warning(e);
      return System.currentTimeMillis();
    }
  }
  
  /**
   * A missing file is not an error; it yields an empty, mutable list.
   */
  public List<PoolMapping> read() throws IOException {
    if (exists()) {
      try (Reader stream = fileContent()) {
        return read(stream);
      }
    } else {
      log.fine(POOL_CONFIG_FILE + " does not exist in: " + configurationFolder);
    }
    return new ArrayList<>();
  }
  
  void write(Writer stream, PoolMapping... mappings) throws IOException {
    write(stream, Iterables.iterable(mappings));
  }
  
  void write(Writer stream, Iterable<PoolMapping> mappings) throws IOException {
    try {
      PoolConfig poolConfig = new PoolConfig(mappings);
      xml.write(stream, poolConfig, PoolConfig.class, PoolMapping.class);
    } catch (JAXBException e) {
      throw new IOException(e);
    }
  }
  
  private Reader fileContent() throws IOException {
    return Files.reader(file());
  }
  
  public final static String POOL_CONFIG_FILE = "url-mapping.xml";
}
