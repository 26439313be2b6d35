/*
 * JAXB context for the generated packages: it builds one grammar from the context path and hands
 * out marshallers and unmarshallers that work against it. The path constructor loads each
 * package's ObjectFactory, which must itself be a DefaultJAXBContextImpl, and takes its grammar.
 * With several packages, the grammars are joined into one that asks them in path order.
 * createUnmarshaller passes this context along, so unmarshallers reach the grammar through
 * getGrammarInfo.
 */
package XmlSchema.generated.impl.runtime;

import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;
import javax.xml.bind.Unmarshaller;

/**
 * JAXBContext of the generated packages. jaxb.properties names this class to the served
 * ContextFactory_1_0_1, which calls the (contextPath, classLoader) constructor; each package's
 * ObjectFactory is one too. The served context gives newInstance, properties and the grammar.
 */
public class DefaultJAXBContextImpl extends com.sun.xml.bind.DefaultJAXBContextImpl {

    /**
     * Kept here as well as handed to the superclass, so getGrammarInfo can return it with this
     * type.
     */
    private final AbstractGrammarInfoImpl grammarInfo;

    public DefaultJAXBContextImpl(String contextPath, ClassLoader classLoader) throws JAXBException {
        this(loadGrammarInfo(contextPath, classLoader));
    }

    public DefaultJAXBContextImpl(AbstractGrammarInfoImpl grammarInfo) {
        super(grammarInfo);
        this.grammarInfo = grammarInfo;
    }

    public AbstractGrammarInfoImpl getGrammarInfo() {
        return grammarInfo;
    }

    public Marshaller createMarshaller() throws JAXBException {
        return new MarshallerImpl();
    }

    public Unmarshaller createUnmarshaller() throws JAXBException {
        return new UnmarshallerImpl(this);
    }

    /**
     * The grammar of every package of the path ("a:b"), through its ObjectFactory.
     */
    private static AbstractGrammarInfoImpl loadGrammarInfo(String contextPath, ClassLoader classLoader) throws JAXBException {
        final List infos = new ArrayList();
        // Both ':' and ';' separate package names, and StringTokenizer yields no empty tokens. For
        // example, "a.b:c;;d" loads a.b.ObjectFactory, c.ObjectFactory and d.ObjectFactory.
        StringTokenizer tokens = new StringTokenizer(contextPath, ":;");
        while (tokens.hasMoreTokens()) {
            String className = tokens.nextToken() + ".ObjectFactory";
            try {
                // The class is initialised with the given loader and built through its public
                // no-argument constructor. If the factory is not a DefaultJAXBContextImpl, the
                // cast on the next line fails and is reported by the general catch as "cannot
                // create".
                Object factory = Class.forName(className, true, classLoader).newInstance();
                infos.add(((DefaultJAXBContextImpl) factory).getGrammarInfo());
            } catch (ClassNotFoundException e) {
                // A missing class keeps the loader's own message as the JAXBException text.
                throw new JAXBException(e.getMessage(), e);
            } catch (Exception e) {
                throw new JAXBException("cannot create " + className, e);
            }
        }
        // A single package's grammar is used unwrapped. An empty path gives an empty list, so the
        // wrapper below answers null to every lookup and returns no probe points.
        if (infos.size() == 1) {
            return (AbstractGrammarInfoImpl) infos.get(0);
        }
        // several packages: ask each in turn
        return new AbstractGrammarInfoImpl() {
            public UnmarshallingEventHandler createUnmarshaller(String uri, String local, UnmarshallingContext context) {
                for (int i = 0; i < infos.size(); i++) {
                    UnmarshallingEventHandler h = ((AbstractGrammarInfoImpl) infos.get(i)).createUnmarshaller(uri, local, context);
                    if (h != null) {
                        return h;
                    }
                }
                return null;
            }

            public Class getRootElement(String uri, String local) {
                for (int i = 0; i < infos.size(); i++) {
                    Class c = ((AbstractGrammarInfoImpl) infos.get(i)).getRootElement(uri, local);
                    if (c != null) {
                        return c;
                    }
                }
                return null;
            }

            public boolean recognize(String uri, String local) {
                // Derived from getRootElement, so an element counts as recognised exactly when
                // some package maps it to a class.
                return getRootElement(uri, local) != null;
            }

            public String[] getProbePoints() {
                // Probe points of all packages are joined in path order; duplicates are kept.
                List points = new ArrayList();
                for (int i = 0; i < infos.size(); i++) {
                    String[] p = ((AbstractGrammarInfoImpl) infos.get(i)).getProbePoints();
                    for (int j = 0; j < p.length; j++) {
                        points.add(p[j]);
                    }
                }
                return (String[]) points.toArray(new String[points.size()]);
            }

            public Class getDefaultImplementation(Class javaContentInterface) {
                for (int i = 0; i < infos.size(); i++) {
                    Class c = ((AbstractGrammarInfoImpl) infos.get(i)).getDefaultImplementation(javaContentInterface);
                    if (c != null) {
                        return c;
                    }
                }
                return null;
            }
        };
    }
}
