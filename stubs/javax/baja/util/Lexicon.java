// Stand-in of the host framework: a module's localized texts, read from <module>.lexicon on the
// class path (properties format).
package javax.baja.util;

import java.io.IOException;
import java.io.InputStream;
import java.text.MessageFormat;
import java.util.Properties;

public class Lexicon
{
  public static Lexicon make(String module)
  {
    Properties texts = new Properties();
    try (InputStream in = Lexicon.class.getClassLoader().getResourceAsStream(module + ".lexicon"))
    {
      if (in == null) throw new IllegalStateException("no lexicon for " + module);
      texts.load(in);
    }
    catch (IOException e) { throw new IllegalStateException(e); }
    return new Lexicon(texts);
  }

  private Lexicon(Properties texts) { this.texts = texts; }

  // A missing key gives the key itself.
  public String get(String key) { return texts.getProperty(key, key); }

  public String getText(String key, Object[] args) { return MessageFormat.format(get(key), args); }

  private final Properties texts;
}
