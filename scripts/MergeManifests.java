/*
 * Reads the app manifest named by the second argument and each library manifest after it, folds
 * the library declarations into the app's DOM, and writes the result to the first argument. main
 * walks each library root. Attributes of application are added only where the app lacks them. Each
 * application child and each permission or feature element goes through mergeChild, which either
 * unions it into an element with the same key or appends a copy. copy and fix rewrite values on
 * the way, and key and className decide which elements count as the same.
 */
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * A small stand-in for Gradle's manifest merger, run by android-res.sh with the JDK's source launcher:
 *   java MergeManifests.java OUT APP_MANIFEST LIB_MANIFEST...
 * Copies into the app manifest what the libraries declare: <uses-permission>/<uses-feature>/<permission> and the
 * children of <application> (activity, service, receiver, provider, meta-data, uses-library, ...), and attributes of
 * <application> that the app does not set. Components with the same tag and android:name are merged into one (their
 * meta-data / intent-filters are unioned: Firebase's ComponentDiscoveryService is declared by five AARs, each adding
 * a registrar). Relative class names are made absolute with the library's package, ${applicationId} becomes the
 * app's package, tools:* attributes are dropped. The app's own declarations win (no tools:replace/remove support).
 */
public class MergeManifests {
    static final String ANDROID = "http://schemas.android.com/apk/res/android";
    static final String TOOLS = "http://schemas.android.com/tools";

    public static void main(String[] args) throws Exception {
        DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
        // Without namespace awareness, getNamespaceURI and getLocalName return null, so every
        // ANDROID and TOOLS comparison and every hasAttributeNS check would fail.
        f.setNamespaceAware(true);
        Document app = f.newDocumentBuilder().parse(new File(args[1]));
        Element root = app.getDocumentElement();
        // DOM gives an empty string when package is absent, and ${applicationId} is then replaced
        // with nothing.
        String appPkg = root.getAttribute("package");
        Element application = first(root, "application");
        // A manifest without application gets an empty one, so library children have a parent; it
        // is moved to the end after merging.
        if (application == null) {
            application = app.createElement("application");
            root.appendChild(application);
        }
        int merged = 0;
        for (int i = 2; i < args.length; i++) {
            Document lib = f.newDocumentBuilder().parse(new File(args[i]));
            Element lroot = lib.getDocumentElement();
            String libPkg = lroot.getAttribute("package");
            // Set when this library added any attribute or element; it feeds the count printed at
            // the end.
            boolean any = false;
            for (Element e : children(lroot)) {
                String tag = e.getTagName();
                if (tag.equals("application")) {
                    for (Attr a : attrs(e)) {
                        // tools attributes and namespace declarations are skipped, and only
                        // missing attributes are set, so an app value is never overwritten.
                        if (TOOLS.equals(a.getNamespaceURI()) || a.getName().startsWith("xmlns")) continue;
                        if (!application.hasAttributeNS(a.getNamespaceURI(), a.getLocalName())) {
                            application.setAttributeNS(a.getNamespaceURI(), a.getName(), fix(a, libPkg, appPkg));
                            any = true;
                        }
                    }
                    for (Element c : children(e)) any |= mergeChild(application, c, libPkg, appPkg);
                } else if (tag.equals("uses-permission") || tag.equals("uses-feature") || tag.equals("permission")
                        || tag.equals("uses-permission-sdk-23")) {
                    any |= mergeChild(root, e, libPkg, appPkg);
                }
            }
            if (any) merged++;
        }
        // keep <application> last, after the permissions that were appended to <manifest>
        root.appendChild(application);
        stripBlankText(root);
        Transformer t = TransformerFactory.newInstance().newTransformer();
        t.setOutputProperty(OutputKeys.INDENT, "yes");
        t.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "4");
        t.transform(new DOMSource(app), new StreamResult(new File(args[0])));
        System.out.println("MergeManifests: " + merged + " of " + (args.length - 2) + " library manifests contributed");
    }

    /** Adds lib element c under parent, or merges it into the parent's element of the same tag and android:name. */
    static boolean mergeChild(Element parent, Element c, String libPkg, String appPkg) {
        // A relative library name is resolved with the library package, and existing names with
        // the output package: for library com.lib, ".Svc" keys as com.lib.Svc and matches an app
        // entry com.lib.Svc.
        String key = key(c, libPkg);
        for (Element existing : children(parent)) {
            if (existing.getTagName().equals(c.getTagName()) && key.equals(key(existing, appPkgOf(parent)))) {
                boolean changed = false;
                for (Attr a : attrs(c)) {
                    if (TOOLS.equals(a.getNamespaceURI()) || a.getName().startsWith("xmlns")) continue;
                    if (!existing.hasAttributeNS(a.getNamespaceURI(), a.getLocalName())) {
                        existing.setAttributeNS(a.getNamespaceURI(), a.getName(), fix(a, libPkg, appPkg));
                        changed = true;
                    }
                }
                for (Element cc : children(c)) {
                    boolean dup = false;
                    for (Element ec : children(existing)) {
                        // Children match by tag and android:name as written. Intent-filters have
                        // no name, so they must be structurally equal to count as duplicates. A
                        // second meta-data with the same name is dropped even if its value
                        // differs.
                        if (ec.getTagName().equals(cc.getTagName()) && key(ec, "").equals(key(cc, "")) && (!cc.getTagName().equals("intent-filter") || ec.isEqualNode(cc))) {
                            dup = true;
                        }
                    }
                    if (!dup) {
                        existing.appendChild(copy(parent.getOwnerDocument(), cc, libPkg, appPkg));
                        changed = true;
                    }
                }
                return changed;
            }
        }
        // Nodes of another Document cannot be appended directly, so the element is deep-copied
        // into the output document.
        parent.appendChild(copy(parent.getOwnerDocument(), c, libPkg, appPkg));
        return true;
    }

    static String appPkgOf(Element e) {
        return e.getOwnerDocument().getDocumentElement().getAttribute("package");
    }

    static String key(Element e, String pkg) {
        String name = e.getAttributeNS(ANDROID, "name");
        // uses-feature elements without a name are told apart by glEsVersion, so features with
        // different versions both stay.
        if (name.isEmpty() && e.getTagName().equals("uses-feature")) name = "gl:" + e.getAttributeNS(ANDROID, "glEsVersion");
        return className(name, pkg);
    }

    static String className(String name, String pkg) {
        // Only a leading dot marks a relative name; a bare "Svc" is kept unchanged.
        if (name.startsWith(".")) return pkg + name;
        return name;
    }

    static Element copy(Document into, Element src, String libPkg, String appPkg) {
        Element out = into.createElementNS(src.getNamespaceURI(), src.getTagName());
        // Only these component tags get name and targetActivity resolved against the library
        // package; meta-data and other names keep their text.
        boolean component = List.of("activity", "activity-alias", "service", "receiver", "provider", "application").contains(src.getTagName());
        for (Attr a : attrs(src)) {
            if (TOOLS.equals(a.getNamespaceURI()) || a.getName().startsWith("xmlns")) continue;
            String v = fix(a, libPkg, appPkg);
            if (component && ANDROID.equals(a.getNamespaceURI()) && (a.getLocalName().equals("name") || a.getLocalName().equals("targetActivity"))) {
                v = className(v, libPkg);
            }
            out.setAttributeNS(a.getNamespaceURI(), a.getName(), v);
        }
        for (Element c : children(src)) out.appendChild(copy(into, c, libPkg, appPkg));
        return out;
    }

    static String fix(Attr a, String libPkg, String appPkg) {
        // Every occurrence of the placeholder is replaced, not only the first.
        String v = a.getValue().replace("${applicationId}", appPkg);
        if (ANDROID.equals(a.getNamespaceURI()) && a.getOwnerElement().getTagName().equals("application")
                && (a.getLocalName().equals("name") || a.getLocalName().equals("appComponentFactory"))) {
            v = className(v, libPkg);
        }
        return v;
    }

    static void stripBlankText(Node n) {
        for (Node c = n.getFirstChild(); c != null; ) {
            // The next sibling is taken before removal, because removing c detaches it from its
            // siblings.
            Node next = c.getNextSibling();
            if (c.getNodeType() == Node.TEXT_NODE && c.getTextContent().trim().isEmpty()) n.removeChild(c);
            else if (c.getNodeType() == Node.COMMENT_NODE) n.removeChild(c);
            else stripBlankText(c);
            c = next;
        }
    }

    static Element first(Element parent, String tag) {
        for (Element e : children(parent)) if (e.getTagName().equals(tag)) return e;
        return null;
    }

    /**
     * A snapshot rather than the live NodeList, so elements appended to the parent during a loop
     * are not visited by that loop.
     */
    static List<Element> children(Element parent) {
        List<Element> out = new ArrayList<>();
        NodeList nl = parent.getChildNodes();
        for (int i = 0; i < nl.getLength(); i++) if (nl.item(i) instanceof Element) out.add((Element) nl.item(i));
        return out;
    }

    static List<Attr> attrs(Element e) {
        List<Attr> out = new ArrayList<>();
        NamedNodeMap m = e.getAttributes();
        for (int i = 0; i < m.getLength(); i++) out.add((Attr) m.item(i));
        return out;
    }
}
