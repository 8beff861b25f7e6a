// Stand-in for the app's backend: each paper's file list (XML) and its files (PDF, page images, overlay files).
package stubserver;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.font.PDType1Font;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.imageio.ImageIO;

/**
 * requestdownloadXML.php?lotid=&amp;preview= answers {@code <files folder="/draft/ID/"><x src=.../></files>}:
 * the paper's PDF (Interactive_pdf/ID.PDF, or preview/ID.PDF with the catalogue's preview_pages
 * for preview=true), its page images (pages/small|large/N.JPG) and every file under
 * data/papers/ID/ (reader overlays), by path relative to that folder. The files are served below
 * /epaper/mobimax/draft/ID/ on any host. The PDF is generated from the catalogue: one page per
 * headline, each saying its paper, date and page number.
 */
final class PaperFileEndpoints {

    private final DataStore store;
    private final Path papersDir = Paths.get(System.getProperty("stub.data", "stubs/server/data"), "papers");
    private final Map<String, Long> sizes = new ConcurrentHashMap<>();

    PaperFileEndpoints(DataStore store) {
        this.store = store;
        store.onReset(sizes::clear);
    }

    void register(Router router) {
        router.api("GET", CatalogueEndpoints.STORE + "requestdownloadXML.php", this::fileList);
        router.plainPrefix("GET", CatalogueEndpoints.STORE, this::file);
    }

    private List<String> files(Catalogue catalogue, Catalogue.Paper paper, boolean preview) {
        List<String> files = new ArrayList<>();
        files.add((preview ? "preview/" : "Interactive_pdf/") + paper.id + ".PDF");
        int pages = pageCount(catalogue, paper, preview);
        for (int page = 1; page <= pages; page++) {
            files.add("pages/small/" + page + ".JPG");
            files.add("pages/large/" + page + ".JPG");
        }
        Path overlays = papersDir.resolve(paper.id);
        if (Files.isDirectory(overlays)) {
            try (Stream<Path> walk = Files.walk(overlays)) {
                files.addAll(walk.filter(Files::isRegularFile).map(p -> overlays.relativize(p).toString().replace('\\', '/'))
                        .sorted().collect(Collectors.toList()));
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        return files;
    }

    private static int pageCount(Catalogue catalogue, Catalogue.Paper paper, boolean preview) {
        return preview ? Math.min(catalogue.previewPages, paper.headlines.size()) : paper.headlines.size();
    }

    /** Bytes of all files of the full or preview copy, as the catalogue's size / preview_size. */
    long size(Catalogue catalogue, Catalogue.Paper paper, boolean preview) {
        String key = paper.id + "|" + preview + "|" + catalogue.title(paper) + "|" + paper.daysAgo + "|" + paper.headlines;
        return sizes.computeIfAbsent(key, k -> {
            long total = 0;
            for (String name : files(catalogue, paper, preview)) {
                total += content(catalogue, paper, name).length;
            }
            return total;
        });
    }

    private Reply fileList(Request request) {
        Catalogue catalogue = Catalogue.of(store);
        Catalogue.Paper paper = catalogue.paper(request.param("lotid").trim());
        if (paper == null) {
            return Reply.text(404, "No paper " + request.param("lotid"));
        }
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<files folder=\"/draft/" + paper.id + "/\">\n");
        for (String name : files(catalogue, paper, "true".equalsIgnoreCase(request.param("preview").trim()))) {
            xml.append("  <x src=\"").append(name.replace("&", "&amp;").replace("\"", "&quot;")).append("\"/>\n");
        }
        xml.append("</files>\n");
        return Reply.bytes("text/xml; charset=utf-8", xml.toString().getBytes(StandardCharsets.UTF_8));
    }

    /** GET /epaper/mobimax/draft/ID/NAME (a doubled slash after mobimax is allowed). */
    private Reply file(Request request) {
        String rest = request.path.substring(CatalogueEndpoints.STORE.length()).replaceAll("/+", "/").replaceFirst("^/", "");
        String[] parts = rest.split("/", 3);
        Catalogue catalogue = Catalogue.of(store);
        Catalogue.Paper paper = parts.length == 3 && parts[0].equals("draft") ? catalogue.paper(parts[1]) : null;
        byte[] bytes = paper == null || parts[2].contains("..") ? null : content(catalogue, paper, parts[2]);
        if (bytes == null) {
            return Reply.text(404, "Not found: " + request.path);
        }
        String type = rest.endsWith(".PDF") ? "application/pdf" : rest.endsWith(".JPG") ? "image/jpeg"
                : rest.endsWith(".xml") ? "text/xml" : rest.endsWith(".html") ? "text/html" : "application/octet-stream";
        return Reply.bytes(type, bytes);
    }

    /** A file of the paper by its name below draft/ID/, or null when there is none. */
    private byte[] content(Catalogue catalogue, Catalogue.Paper paper, String name) {
        try {
            if (name.equals("Interactive_pdf/" + paper.id + ".PDF")) {
                return pdf(catalogue, paper, pageCount(catalogue, paper, false));
            }
            if (name.equals("preview/" + paper.id + ".PDF")) {
                return pdf(catalogue, paper, pageCount(catalogue, paper, true));
            }
            if (name.matches("pages/(small|large)/\\d+\\.JPG")) {
                int page = Integer.parseInt(name.replaceAll("\\D", ""));
                return page >= 1 && page <= paper.headlines.size() ? image(page, name.contains("large")) : null;
            }
            Path file = papersDir.resolve(paper.id).resolve(name).normalize();
            return file.startsWith(papersDir.resolve(paper.id)) && Files.isRegularFile(file) ? Files.readAllBytes(file) : null;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private static byte[] pdf(Catalogue catalogue, Catalogue.Paper paper, int pages) throws IOException {
        try (PDDocument document = new PDDocument(); ByteArrayOutputStream out = new ByteArrayOutputStream()) {
            document.getDocumentInformation().setTitle(catalogue.title(paper) + " " + Catalogue.releaseDate(paper));
            for (int page = 1; page <= pages; page++) {
                PDPage pdfPage = new PDPage(PDRectangle.A4);
                document.addPage(pdfPage);
                try (PDPageContentStream text = new PDPageContentStream(document, pdfPage)) {
                    text.beginText();
                    text.setFont(PDType1Font.HELVETICA_BOLD, 26);
                    text.newLineAtOffset(50, 770);
                    text.showText(catalogue.title(paper) + " - " + Catalogue.releaseDate(paper));
                    text.setFont(PDType1Font.HELVETICA, 16);
                    text.newLineAtOffset(0, -40);
                    text.showText("Page " + page + " of " + paper.headlines.size());
                    text.setFont(PDType1Font.HELVETICA_BOLD, 20);
                    text.newLineAtOffset(0, -60);
                    text.showText(paper.headlines.get(page - 1));
                    text.endText();
                }
            }
            document.save(out);
            return out.toByteArray();
        }
    }

    /** A plain page picture: a header band and one bar per page number, no text. */
    private static byte[] image(int page, boolean large) throws IOException {
        int width = large ? 600 : 120;
        int height = large ? 850 : 170;
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, width, height);
        g.setColor(new Color(0x1F4E79));
        g.fillRect(0, 0, width, height / 8);
        g.setColor(Color.GRAY);
        for (int bar = 0; bar < page; bar++) {
            g.fillRect(width / 10, height / 5 + bar * height / 12, width * 8 / 10, height / 24);
        }
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "jpg", out);
        return out.toByteArray();
    }
}
