package tv.sync.syncdisplay;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import androidx.startup.InitializationProvider;
import contentserver.ContentServer;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.UnaryOperator;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import org.robolectric.Robolectric;

/** The content-server stand-in, shared by the tests, with one copy of the demo content per test app. */
final class ContentFixture {
    private static ContentServer server;
    private static File root;
    private static int apps;

    private ContentFixture() {
    }

    static synchronized ContentServer server() throws Exception {
        if (server == null) {
            root = Files.createTempDirectory("content").toFile();
            server = new ContentServer(root, new File("stubs/contentserver/contentserver.p12"));
        }
        return server;
    }

    /**
     * What a new app process starts with: WorkManager set up by its provider, and no folders
     * remembered from the previous test's app (Utils keeps them for the process), nor its
     * permission requester.
     */
    static void startApp() throws Exception {
        Robolectric.setupContentProvider(InitializationProvider.class);
        for (String name : new String[] {"syncFile", "tmpSyncFile"}) {
            Field field = Utils.class.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, null);
        }
        Field permissions = tv.sync.syncpermissions.SyncPermissions.class.getDeclaredField("instance");
        permissions.setAccessible(true);
        permissions.set(null, null);
    }

    /** A first run of the app that brings the content onto the device. */
    static void contentOnDevice(android.content.Context context, String appId) throws Exception {
        SyncClient first = new SyncClient(context, appId, server().url());
        first.start();
        File local = new File(context.getExternalFilesDir(null), ".sync");
        File temporary = new File(context.getCacheDir(), ".sync");
        await("the content on the device", () -> new File(local, "audiotracks/202/sprite.ssbin").isFile()
                && new File(local, "campaigns/102/pkg/popup.html").isFile() && !temporary.exists());
        first.destroy();
    }

    /** The host app's view for campaign pages, laid out in an activity. */
    static android.widget.FrameLayout hostView() {
        android.app.Activity activity = Robolectric.buildActivity(android.app.Activity.class).setup().get();
        android.widget.FrameLayout container = new android.widget.FrameLayout(activity);
        activity.setContentView(container);
        shadowOf(Looper.getMainLooper()).idle();
        return container;
    }

    /** A file of the demo content. */
    static byte[] demo(String path) throws IOException {
        return Files.readAllBytes(new File("stubs/contentserver/data/demo", path).toPath());
    }

    /** A new app id, served the demo content. */
    static synchronized String newApp() throws Exception {
        server();
        String appId = "app" + (++apps);
        Path from = new File("stubs/contentserver/data/demo").toPath();
        Path to = new File(root, appId).toPath();
        try (Stream<Path> files = Files.walk(from)) {
            for (Path file : files.collect(Collectors.toList())) {
                Files.copy(file, to.resolve(from.relativize(file).toString()));
            }
        }
        return appId;
    }

    static void edit(String appId, String file, UnaryOperator<String> change) throws IOException {
        Path path = new File(new File(root, appId), file).toPath();
        Files.write(path, change.apply(new String(Files.readAllBytes(path), StandardCharsets.UTF_8)).getBytes(StandardCharsets.UTF_8));
    }

    static void delete(String appId, String file) {
        new File(new File(root, appId), file).delete();
    }

    static List<ContentServer.Request> requests(String appId, String pathPart) {
        return server.requests().stream()
                .filter(r -> r.path.contains(pathPart) && (r.path.contains("/" + appId + "/") || r.path.endsWith("/" + appId)
                        || appId.equals(first(r.query.get("appid")))))
                .collect(Collectors.toList());
    }

    private static String first(List<String> values) {
        return values == null || values.isEmpty() ? null : values.get(0);
    }

    /** Runs the main looper until the condition holds, for ten seconds at most. */
    static void await(String what, BooleanSupplier condition) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) {
                server.requests().forEach(r -> System.out.println("content server got " + r.method + " " + r.path));
                throw new AssertionError("timed out waiting for " + what);
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }
}
