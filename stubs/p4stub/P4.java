/*
 * Stands in for Perforce (its command-line client p4 and the server behind it), which cannot be
 * had here. A small working replacement: it keeps one server's depot, changelists, opened files,
 * clients and branch specs in plain files under the folder named by P4ROOT (the table "db" and
 * every file revision under "archive/"), and answers the commands the OpenTool sends (client,
 * dirs, fstat, where, opened, changes, describe, filelog, diff, revert, lock, unlock, reopen,
 * change, submit, add, edit, branches, branch, integrate, resolve) in the text formats the
 * OpenTool parses. It opens no socket: -p is accepted and not used.
 */
package p4stub;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.nio.file.StandardOpenOption;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Runs one p4 command per process, with no server: main holds a lock on db.lock while load reads
 * the whole table, run hands the command to one method that changes the in-memory lists and maps,
 * and save rewrites the table through db.new. Unlike p4, it never opens a form in an editor, so a
 * form must come on standard input with -i, and every file is reported with type text.
 */
public final class P4 {
  static final String CLIENT_HEAD = "# A Perforce Client Specification.\n#\n"
      + "#  Client:      The client name.\n"
      + "#  Root:        The base directory of the client workspace.\n"
      + "#  View:        Lines to map depot files into the client workspace.\n";
  static final String CHANGE_HEAD = "# A Perforce Change Specification.\n#\n"
      + "#  Change:      The change number. 'new' on a new changelist.\n"
      + "#  Files:       What opened files from the default changelist are to be added\n"
      + "#               to this changelist.\n";
  static final String BRANCH_HEAD = "# A Perforce Branch Specification.\n#\n"
      + "#  Branch:      The branch name.\n"
      + "#  View:        Lines to map source files to target files.\n";
  static final List<String> MULTI_LINE = Arrays.asList("Description", "View", "Files");
  static final Pattern FIELD = Pattern.compile("^(\\w+):\\s*(.*?)\\s*$");

  /** A changelist; its time is when it was made, or submitted. */
  static final class Change {
    int num;
    String client, user, status, desc;
    long time;
  }

  /** A file revision; its content is the archive file of that name and number. */
  static final class Rev {
    String path, action;
    int rev, change;
  }

  /** A file opened on a client; "from" names the source of a branch or integrate. */
  static final class Open {
    String path, client, user, action, change = "default", from;
    int rev, fromRev;
    boolean locked, resolved = true;
  }

  /** An integration that was submitted: target got source up to revision rev. */
  static final class Integ {
    String target, source;
    int rev;
  }

  /** A form (client, change or branch spec): fields in order, each with its value lines. */
  static final class Spec extends LinkedHashMap<String, List<String>> {
    String first(String field) {
      List<String> v = get(field);
      return v == null || v.isEmpty() ? null : v.get(0);
    }

    Spec set(String field, String... values) {
      put(field, new ArrayList<String>(Arrays.asList(values)));
      return this;
    }

    String format(String head) {
      StringBuilder sb = new StringBuilder(head).append('\n');
      for (Map.Entry<String, List<String>> e : entrySet()) {
        if (MULTI_LINE.contains(e.getKey())) {
          sb.append(e.getKey()).append(":\n");
          for (String line : e.getValue()) {
            sb.append('\t').append(line).append('\n');
          }
        } else {
          sb.append(e.getKey()).append(":\t").append(String.join(" ", e.getValue())).append('\n');
        }
        sb.append('\n');
      }
      return sb.toString();
    }
  }

  final File root;
  final PrintStream out = new PrintStream(System.out, true, StandardCharsets.UTF_8);
  boolean failed;
  /**
   * Only the P4USER and P4CLIENT environment variables are read. p4 also takes them from P4CONFIG
   * files, and when no client is set it uses the host name rather than "default".
   */
  String user = env("P4USER", System.getProperty("user.name"));
  String client = env("P4CLIENT", "default");
  int counter;
  final List<Change> changes = new ArrayList<Change>();
  final List<Rev> revs = new ArrayList<Rev>();
  final List<Open> opens = new ArrayList<Open>();
  final List<Integ> integs = new ArrayList<Integ>();
  final Map<String, Map<String, Integer>> haves = new TreeMap<String, Map<String, Integer>>();
  final Map<String, Spec> clients = new TreeMap<String, Spec>();
  final Map<String, Spec> branches = new TreeMap<String, Spec>();

  P4(File root) {
    this.root = root;
  }

  public static void main(String[] args) throws IOException {
    String root = System.getenv("P4ROOT");
    if (root == null) {
      System.err.println("P4ROOT is not set: it names the folder that holds the depot.");
      System.exit(1);
    }
    P4 p4 = new P4(new File(root));
    p4.root.mkdirs();
    try (FileChannel channel = FileChannel.open(new File(root, "db.lock").toPath(),
        StandardOpenOption.CREATE, StandardOpenOption.WRITE); FileLock lock = channel.lock()) {
      p4.load();
      p4.run(new ArrayList<String>(Arrays.asList(args)));
      p4.save();
    }
    System.exit(p4.failed ? 1 : 0);
  }

  static String env(String name, String otherwise) {
    String value = System.getenv(name);
    return value == null || value.isEmpty() ? otherwise : value;
  }

  void out(String line) {
    out.println(line);
  }

  void err(String line) {
    System.err.println(line);
    failed = true;
  }

  void run(List<String> args) throws IOException {
    while (!args.isEmpty() && args.get(0).startsWith("-")) {
      String option = args.remove(0);
      // Only -c and -u are honored here. Every other two-letter global option, such as -P or -H,
      // takes one argument and ignores it, whereas p4 acts on them.
      if (option.length() == 2 && !args.isEmpty()) {
        String value = args.remove(0);
        if (option.equals("-c")) {
          client = value;
        } else if (option.equals("-u")) {
          user = value;
        }
      }
    }
    if (args.isEmpty()) {
      err("No command given.");
      return;
    }
    String command = args.remove(0);
    switch (command) {
      case "client": client(args); break;
      case "dirs": dirs(args); break;
      case "fstat": fstat(args); break;
      case "where": where(args); break;
      case "opened": opened(args); break;
      case "changes": changes(args); break;
      case "describe": describe(args); break;
      case "filelog": filelog(args); break;
      case "diff": diff(args); break;
      case "revert": revert(args); break;
      case "lock": lock(args, true); break;
      case "unlock": lock(args, false); break;
      case "reopen": reopen(args); break;
      case "change": change(args); break;
      case "submit": submit(args); break;
      case "add": open(args, "add"); break;
      case "edit": open(args, "edit"); break;
      case "branches": branches(); break;
      case "branch": branch(args); break;
      case "integ": case "integrate": integ(args); break;
      case "resolve": resolve(args); break;
      default: err("Unknown command.  Try 'p4 help' for info.");
    }
  }

  /** Takes the leading options off args; those named in withValue take the next argument. */
  static Map<String, String> options(List<String> args, String withValue) {
    Map<String, String> options = new HashMap<String, String>();
    List<String> valued = Arrays.asList(withValue.split(" "));
    while (!args.isEmpty() && args.get(0).startsWith("-") && args.get(0).length() > 1) {
      String option = args.remove(0);
      options.put(option, valued.contains(option) && !args.isEmpty() ? args.remove(0) : "");
    }
    return options;
  }

  // ---------------------------------------------------------------- the table, in plain text

  void load() throws IOException {
    File db = new File(root, "db");
    if (!db.exists()) {
      return;
    }
    for (String line : Files.readAllLines(db.toPath(), StandardCharsets.UTF_8)) {
      String[] f = line.split("\t", -1);
      for (int i = 0; i < f.length; i++) {
        f[i] = unescape(f[i]);
      }
      switch (f[0]) {
        case "counter":
          counter = Integer.parseInt(f[1]);
          break;
        case "change":
          Change c = new Change();
          c.num = Integer.parseInt(f[1]);
          c.client = f[2];
          c.user = f[3];
          c.status = f[4];
          c.time = Long.parseLong(f[5]);
          c.desc = f[6];
          changes.add(c);
          break;
        case "rev":
          Rev r = new Rev();
          r.path = f[1];
          r.rev = Integer.parseInt(f[2]);
          r.change = Integer.parseInt(f[3]);
          r.action = f[4];
          revs.add(r);
          break;
        case "open":
          Open o = new Open();
          o.path = f[1];
          o.client = f[2];
          o.user = f[3];
          o.action = f[4];
          o.change = f[5];
          o.rev = Integer.parseInt(f[6]);
          o.locked = Boolean.parseBoolean(f[7]);
          o.from = f[8].isEmpty() ? null : f[8];
          o.fromRev = Integer.parseInt(f[9]);
          o.resolved = Boolean.parseBoolean(f[10]);
          opens.add(o);
          break;
        case "integ":
          Integ g = new Integ();
          g.target = f[1];
          g.source = f[2];
          g.rev = Integer.parseInt(f[3]);
          integs.add(g);
          break;
        case "have":
          have(f[1]).put(f[2], Integer.valueOf(f[3]));
          break;
        case "client":
          clients.put(f[1], parse(f[2]));
          break;
        case "branch":
          branches.put(f[1], parse(f[2]));
          break;
        default:
      }
    }
  }

  void save() throws IOException {
    List<String> lines = new ArrayList<String>();
    lines.add(row("counter", counter));
    for (Change c : changes) {
      lines.add(row("change", c.num, c.client, c.user, c.status, c.time, c.desc));
    }
    for (Rev r : revs) {
      lines.add(row("rev", r.path, r.rev, r.change, r.action));
    }
    for (Open o : opens) {
      lines.add(row("open", o.path, o.client, o.user, o.action, o.change, o.rev, o.locked,
          o.from == null ? "" : o.from, o.fromRev, o.resolved));
    }
    for (Integ g : integs) {
      lines.add(row("integ", g.target, g.source, g.rev));
    }
    for (Map.Entry<String, Map<String, Integer>> e : haves.entrySet()) {
      for (Map.Entry<String, Integer> h : e.getValue().entrySet()) {
        lines.add(row("have", e.getKey(), h.getKey(), h.getValue()));
      }
    }
    for (Map.Entry<String, Spec> e : clients.entrySet()) {
      lines.add(row("client", e.getKey(), e.getValue().format("")));
    }
    for (Map.Entry<String, Spec> e : branches.entrySet()) {
      lines.add(row("branch", e.getKey(), e.getValue().format("")));
    }
    File tmp = new File(root, "db.new");
    Files.write(tmp.toPath(), lines, StandardCharsets.UTF_8);
    Files.move(tmp.toPath(), new File(root, "db").toPath(), StandardCopyOption.REPLACE_EXISTING);
  }

  static String row(Object... fields) {
    StringBuilder sb = new StringBuilder();
    for (Object field : fields) {
      String s = String.valueOf(field);
      sb.append(sb.length() == 0 ? "" : "\t")
          .append(s.replace("\\", "\\\\").replace("\t", "\\t").replace("\n", "\\n"));
    }
    return sb.toString();
  }

  static String unescape(String s) {
    StringBuilder sb = new StringBuilder();
    for (int i = 0; i < s.length(); i++) {
      char c = s.charAt(i);
      if (c == '\\' && i + 1 < s.length()) {
        c = s.charAt(++i);
        c = c == 't' ? '\t' : c == 'n' ? '\n' : c;
      }
      sb.append(c);
    }
    return sb.toString();
  }

  /** Reads a form: "Field: value", or "Field:" and then value lines each after a tab. */
  static Spec parse(String text) {
    Spec spec = new Spec();
    List<String> values = null;
    for (String line : text.split("\r?\n")) {
      if (line.startsWith("#")) {
        continue;
      }
      if (line.startsWith("\t") && values != null) {
        values.add(line.substring(1));
        continue;
      }
      Matcher m = FIELD.matcher(line);
      if (m.matches()) {
        values = new ArrayList<String>();
        spec.put(m.group(1), values);
        if (!m.group(2).isEmpty()) {
          values.add(m.group(2));
        }
      }
    }
    return spec;
  }

  static Spec readForm() throws IOException {
    InputStream in = System.in;
    return parse(new String(in.readAllBytes(), StandardCharsets.UTF_8));
  }

  /** A form's description: its lines, trailing white space dropped, ending in a line break. */
  static String description(Spec spec) {
    List<String> lines = spec.get("Description");
    String text = lines == null ? "" : String.join("\n", lines).replaceAll("\\s+$", "");
    return text.isEmpty() ? "" : text + "\n";
  }

  /** The depot paths of a form's Files lines ("//depot/a.java<tab># edit"). */
  static List<String> formFiles(Spec spec) {
    List<String> files = new ArrayList<String>();
    for (String line : spec.getOrDefault("Files", new ArrayList<String>())) {
      files.add(line.replaceFirst("\\s*#.*$", "").trim());
    }
    return files;
  }

  // ---------------------------------------------------------------- views and paths

  static List<String[]> view(Spec spec) {
    List<String[]> view = new ArrayList<String[]>();
    for (String line : spec.getOrDefault("View", new ArrayList<String>())) {
      // Lines are split at white space. A quoted view line with a space in a path, which p4
      // accepts, has more than two parts and is dropped.
      String[] sides = line.trim().split("\\s+");
      if (sides.length == 2) {
        view.add(sides);
      }
    }
    return view;
  }

  /** "..." matches anything, "/" included; "*" anything but "/". */
  static Pattern regex(String pattern) {
    // Positional wildcards such as %%1, which p4 views allow, are quoted here and match only
    // themselves.
    StringBuilder sb = new StringBuilder();
    for (int i = 0; i < pattern.length(); i++) {
      if (pattern.startsWith("...", i)) {
        sb.append("(.*)");
        i += 2;
      } else if (pattern.charAt(i) == '*') {
        sb.append("([^/]*)");
      } else {
        sb.append(Pattern.quote(pattern.substring(i, i + 1)));
      }
    }
    return Pattern.compile(sb.toString());
  }

  /**
   * Maps a path through a view (left to right, or back); later lines win, and a line whose left
   * side starts with "-" leaves its paths out. A folder maps as the folder of its files.
   */
  static String map(List<String[]> view, String path, boolean back) {
    for (int i = view.size() - 1; i >= 0; i--) {
      String from = view.get(i)[back ? 1 : 0].replaceFirst("^[-+]", "");
      String to = view.get(i)[back ? 0 : 1].replaceFirst("^[-+]", "");
      Matcher m = regex(from).matcher(path);
      if (m.matches()) {
        if (view.get(i)[0].startsWith("-")) {
          return null;
        }
        StringBuilder sb = new StringBuilder();
        int group = 1;
        for (int j = 0; j < to.length(); j++) {
          if (to.startsWith("...", j) || to.charAt(j) == '*') {
            sb.append(m.group(group++));
            j += to.charAt(j) == '*' ? 0 : 2;
          } else {
            sb.append(to.charAt(j));
          }
        }
        return sb.toString();
      }
    }
    if (path.endsWith("/")) {
      return null;
    }
    String folder = map(view, path + "/", back);
    return folder == null ? null : folder.substring(0, folder.length() - 1);
  }

  Spec clientSpec() {
    Spec spec = clients.get(client);
    if (spec != null) {
      return spec;
    }
    return new Spec().set("Client", client).set("Owner", user)
        .set("Description", "Created by " + user + ".")
        .set("Root", new File("").getAbsolutePath())
        .set("Options", "noallwrite noclobber nocompress unlocked nomodtime normdir")
        .set("LineEnd", "local").set("View", "//depot/... //" + client + "/...");
  }

  String clientRoot() {
    return new File(clientSpec().first("Root")).getAbsoluteFile().toPath().normalize().toString();
  }

  String toClient(String depotPath) {
    return map(view(clientSpec()), depotPath, false);
  }

  /** The local file of a depot path, or null when the client view does not map it. */
  String toLocal(String depotPath) {
    String clientPath = toClient(depotPath);
    String prefix = "//" + client;
    if (clientPath == null || !clientPath.startsWith(prefix)) {
      return null;
    }
    return clientRoot() + clientPath.substring(prefix.length());
  }

  /** The depot path of a local file, or null when it is outside the client. */
  String toDepot(String localPath) {
    Path path = new File(localPath).getAbsoluteFile().toPath().normalize();
    Path rootPath = new File(clientRoot()).toPath();
    if (!path.startsWith(rootPath)) {
      return null;
    }
    String rest = rootPath.relativize(path).toString();
    return map(view(clientSpec()), "//" + client + (rest.isEmpty() ? "" : "/" + rest), true);
  }

  /** An argument as {depot path or pattern, revision part ("#3", "@12", "@11,@12" or "")}. */
  String[] argument(String arg) {
    int cut = arg.length();
    for (char mark : new char[] { '#', '@' }) {
      cut = arg.indexOf(mark) >= 0 ? Math.min(cut, arg.indexOf(mark)) : cut;
    }
    String path = arg.substring(0, cut);
    path = path.startsWith("//") ? path : toDepot(path);
    return path == null ? null : new String[] { path, arg.substring(cut) };
  }

  /** The depot paths, with revisions or opened somewhere, that match a pattern. */
  List<String> files(String pattern, boolean opened) {
    Pattern re = regex(pattern);
    TreeSet<String> files = new TreeSet<String>();
    for (Rev r : revs) {
      if (re.matcher(r.path).matches()) {
        files.add(r.path);
      }
    }
    for (Open o : opens) {
      if (opened && re.matcher(o.path).matches()) {
        files.add(o.path);
      }
    }
    return new ArrayList<String>(files);
  }

  /** The revisions of a file within a revision part, newest first. */
  List<Rev> history(String path, String revision) {
    int low = 0;
    int high = Integer.MAX_VALUE;
    boolean byChange = revision.startsWith("@");
    String[] range = revision.isEmpty() ? new String[0] : revision.split(",");
    if (range.length > 0) {
      high = number(range[range.length - 1].substring(1));
    }
    if (range.length > 1) {
      low = number(range[0].substring(1));
    }
    List<Rev> history = new ArrayList<Rev>();
    for (Rev r : revs) {
      int at = byChange ? r.change : r.rev;
      if (r.path.equals(path) && at >= low && at <= high) {
        history.add(r);
      }
    }
    history.sort((a, b) -> b.rev - a.rev);
    return history;
  }

  /**
   * Text other than a number or "head" gives -1. Specifiers that p4 accepts, such as #have, #none,
   * or dates and labels after @, therefore match no revision here.
   */
  static int number(String text) {
    try {
      return Integer.parseInt(text);
    } catch (NumberFormatException e) {
      return text.equals("head") ? Integer.MAX_VALUE : -1;
    }
  }

  Rev head(String path) {
    List<Rev> history = history(path, "");
    return history.isEmpty() ? null : history.get(0);
  }

  File archive(String path, int rev) {
    return new File(root, "archive/" + path.substring(2) + "#" + rev);
  }

  static void copy(File from, File to) throws IOException {
    to.getAbsoluteFile().getParentFile().mkdirs();
    Files.copy(from.toPath(), to.toPath(), StandardCopyOption.REPLACE_EXISTING);
  }

  Map<String, Integer> have(String clientName) {
    return haves.computeIfAbsent(clientName, k -> new TreeMap<String, Integer>());
  }

  Change change(int num) {
    for (Change c : changes) {
      if (c.num == num) {
        return c;
      }
    }
    return null;
  }

  /** A pending changelist of this client, or null. */
  Change pending(String num) {
    Change c = num == null ? null : change(number(num));
    return c != null && c.status.equals("pending") && c.client.equals(client) ? c : null;
  }

  Open opened(String clientName, String path) {
    for (Open o : opens) {
      if (o.client.equals(clientName) && o.path.equals(path)) {
        return o;
      }
    }
    return null;
  }

  /** This client's opened files that match an argument; the error is reported when none do. */
  List<Open> myOpened(String arg) {
    String[] a = argument(arg);
    List<Open> mine = new ArrayList<Open>();
    for (Open o : opens) {
      if (a != null && o.client.equals(client) && regex(a[0]).matcher(o.path).matches()) {
        mine.add(o);
      }
    }
    mine.sort((x, y) -> x.path.compareTo(y.path));
    if (mine.isEmpty()) {
      err(arg + " - file(s) not opened on this client.");
    }
    return mine;
  }

  static String date(long time, String format) {
    return new SimpleDateFormat(format).format(new Date(time * 1000));
  }

  /** A description in a one-line listing: its first 31 characters, line breaks as spaces. */
  static String oneLine(String desc) {
    return (desc.length() > 31 ? desc.substring(0, 31) : desc).replace('\n', ' ');
  }

  static String changeName(String change) {
    return change.equals("default") ? "default change" : "change " + change;
  }

  /**
   * Runs an external diff program found on the PATH and copies its output, whereas p4 by default
   * computes the difference with its own built-in diff.
   */
  void diffFiles(File from, File to) throws IOException {
    Process p = new ProcessBuilder("diff", from.getPath(), to.getPath())
        .redirectError(ProcessBuilder.Redirect.INHERIT).start();
    out.print(new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
  }

  // ---------------------------------------------------------------- the commands

  void client(List<String> args) throws IOException {
    // Without -i the form is printed as p4 client -o would print it, since no editor is opened. A
    // -d option is taken and ignored, so it prints the spec instead of deleting the client as p4
    // does.
    Map<String, String> o = options(args, "");
    if (o.containsKey("-i")) {
      Spec spec = readForm();
      clients.put(spec.first("Client"), spec);
      out("Client " + spec.first("Client") + " saved.");
    } else {
      client = args.isEmpty() ? client : args.get(0);
      out.print(clientSpec().format(CLIENT_HEAD));
    }
  }

  void dirs(List<String> args) {
    Map<String, String> o = options(args, "");
    for (String arg : args) {
      String parent = arg.substring(0, arg.lastIndexOf('/') + 1);
      Pattern name = regex(arg.substring(parent.length()));
      TreeSet<String> dirs = new TreeSet<String>();
      for (String path : files(parent + "...", false)) {
        String rest = path.substring(parent.length());
        boolean live = !head(path).action.equals("delete");
        if (rest.indexOf('/') > 0 && live && (!o.containsKey("-C") || toLocal(path) != null)
            && name.matcher(rest.substring(0, rest.indexOf('/'))).matches()) {
          dirs.add(parent + rest.substring(0, rest.indexOf('/')));
        }
      }
      if (dirs.isEmpty()) {
        err(arg + " - no such file(s).");
      }
      dirs.forEach(this::out);
    }
  }

  void fstat(List<String> args) {
    // Options are taken but only -C acts. The -T field list, -e and similar options that narrow
    // p4's output change nothing here.
    Map<String, String> o = options(args, "");
    for (String arg : args) {
      String[] a = argument(arg);
      List<String> files = a == null ? new ArrayList<String>() : files(a[0], true);
      files.removeIf(path -> o.containsKey("-C") && toLocal(path) == null);
      if (files.isEmpty()) {
        err(arg + " - no such file(s).");
      }
      for (String path : files) {
        out("... depotFile " + path);
        String local = toLocal(path);
        if (local != null) {
          out("... clientFile " + local);
          out("... isMapped ");
        }
        Rev head = head(path);
        if (head != null) {
          out("... headAction " + head.action);
          // The type is always text, as in the opened, describe and filelog listings, where p4
          // gives each file's actual type.
          out("... headType text");
          out("... headTime " + change(head.change).time);
          out("... headRev " + head.rev);
          out("... headChange " + head.change);
        }
        if (have(client).containsKey(path)) {
          out("... haveRev " + have(client).get(path));
        }
        int others = 0;
        for (Open open : opens) {
          if (!open.path.equals(path)) {
            continue;
          }
          if (open.client.equals(client)) {
            out("... action " + open.action);
            out("... change " + open.change);
            out("... actionOwner " + open.user);
            if (open.locked) {
              out("... ourLock ");
            }
          } else {
            out("... otherOpen" + others + " " + open.user + "@" + open.client);
            out("... otherAction" + others++ + " " + open.action);
          }
        }
        if (others > 0) {
          out("... otherOpen " + others);
        }
        out("");
      }
    }
  }

  void where(List<String> args) {
    for (String arg : args) {
      String depot = arg.startsWith("//") ? arg : toDepot(arg);
      String clientPath = depot == null ? null : toClient(depot);
      if (clientPath == null) {
        err(arg + " - file(s) not in client view.");
      } else {
        out(depot + " " + clientPath + " " + toLocal(depot));
      }
    }
  }

  void opened(List<String> args) {
    Map<String, String> o = options(args, "");
    boolean all = o.containsKey("-a");
    List<Open> list = new ArrayList<Open>();
    for (Open open : opens) {
      boolean match = args.isEmpty();
      for (String arg : args) {
        String[] a = argument(arg);
        match |= a != null && regex(a[0]).matcher(open.path).matches();
      }
      if (match && (all || open.client.equals(client))) {
        list.add(open);
      }
    }
    list.sort((x, y) -> x.path.compareTo(y.path));
    if (list.isEmpty() && all && !args.isEmpty()) {
      args.forEach(arg -> err(arg + " - file(s) not opened anywhere."));
    } else if (list.isEmpty()) {
      err("File(s) not opened on this client.");
    }
    for (Open open : list) {
      out(open.path + "#" + Math.max(open.rev, 1) + " - " + open.action + " "
          + changeName(open.change) + " (text)"
          + (all ? " by " + open.user + "@" + open.client : "")
          + (open.locked ? " *locked*" : ""));
    }
  }

  void changes(List<String> args) {
    // Only -s filters. -m, -u and -c take their values without using them, and file arguments are
    // left unread, so every changelist of the chosen status is listed. p4 would limit the count,
    // user, client and files.
    Map<String, String> o = options(args, "-s -m -u -c");
    List<Change> list = new ArrayList<Change>(changes);
    list.removeIf(c -> o.containsKey("-s") && !c.status.equals(o.get("-s")));
    list.sort((a, b) -> b.num - a.num);
    for (Change c : list) {
      String head = "Change " + c.num + " on " + date(c.time, "yyyy/MM/dd") + " by " + c.user
          + "@" + c.client + (c.status.equals("pending") ? " *pending*" : "");
      if (o.containsKey("-l")) {
        out(head);
        out("");
        for (String line : c.desc.split("\n")) {
          out("\t" + line);
        }
        out("");
      } else {
        out(head + " '" + oneLine(c.desc) + "'");
      }
    }
  }

  void describe(List<String> args) throws IOException {
    Map<String, String> o = options(args, "");
    for (String arg : args) {
      Change c = change(number(arg));
      if (c == null) {
        err("Change " + arg + " unknown.");
        continue;
      }
      boolean pending = c.status.equals("pending");
      out("Change " + c.num + " by " + c.user + "@" + c.client + " on "
          + date(c.time, "yyyy/MM/dd HH:mm:ss") + (pending ? " *pending*" : ""));
      out("");
      for (String line : c.desc.split("\n")) {
        out("\t" + line);
      }
      out("");
      out("Affected files ...");
      out("");
      List<Rev> files = new ArrayList<Rev>();
      for (Rev r : revs) {
        if (r.change == c.num) {
          files.add(r);
        }
      }
      files.sort((a, b) -> a.path.compareTo(b.path));
      for (Rev r : files) {
        out("... " + r.path + "#" + r.rev + " " + r.action);
      }
      for (Open open : opens) {
        if (pending && open.change.equals(String.valueOf(c.num))) {
          out("... " + open.path + "#" + Math.max(open.rev, 1) + " " + open.action);
        }
      }
      out("");
      if (o.containsKey("-s") || pending) {
        continue;
      }
      out("Differences ...");
      out("");
      for (Rev r : files) {
        if (r.rev > 1 && (r.action.equals("edit") || r.action.equals("integrate"))) {
          out("==== " + r.path + "#" + r.rev + " (text) ====");
          out("");
          diffFiles(archive(r.path, r.rev - 1), archive(r.path, r.rev));
          out("");
        }
      }
    }
  }

  void filelog(List<String> args) {
    for (String arg : args) {
      String[] a = argument(arg);
      List<String> files = a == null ? new ArrayList<String>() : files(a[0], false);
      if (files.isEmpty() || history(files.get(0), a[1]).isEmpty()) {
        err(arg + " - no such file(s).");
        continue;
      }
      // Only revisions are listed. p4 also prints integration records under each revision, which
      // this stub keeps in integs but does not show.
      for (String path : files) {
        out(path);
        for (Rev r : history(path, a[1])) {
          Change c = change(r.change);
          out("... #" + r.rev + " change " + r.change + " " + r.action + " on "
              + date(c.time, "yyyy/MM/dd") + " by " + c.user + "@" + c.client + " (text) '"
              + oneLine(c.desc) + "'");
        }
      }
    }
  }

  void diff(List<String> args) throws IOException {
    // Only -f acts. -du, -sa and other p4 diff options are taken and ignored, so the output is
    // always in the external program's default format.
    Map<String, String> o = options(args, "");
    for (String arg : args) {
      String[] a = argument(arg);
      List<String> files = a == null ? new ArrayList<String>() : files(a[0], true);
      if (files.isEmpty()) {
        err(arg + " - no such file(s).");
      }
      for (String path : files) {
        Integer have = have(client).get(path);
        List<Rev> history = history(path, a[1].isEmpty() && have != null ? "#" + have : a[1]);
        if (!o.containsKey("-f") && opened(client, path) == null) {
          err(path + " - file(s) not opened on this client.");
        } else if (history.isEmpty()) {
          err(path + " - no such file(s).");
        } else {
          Rev r = history.get(0);
          out("==== " + path + "#" + r.rev + " - " + toLocal(path) + " ====");
          diffFiles(archive(path, r.rev), new File(toLocal(path)));
        }
      }
    }
  }

  void revert(List<String> args) throws IOException {
    // -c and its changelist are taken and ignored, as is -a. Every opened file matching the
    // arguments is reverted, not only those in that changelist or the unchanged ones, as p4 would
    // do.
    options(args, "-c");
    for (String arg : args) {
      for (Open o : myOpened(arg)) {
        opens.remove(o);
        if (o.action.equals("add") || o.action.equals("branch")) {
          out(o.path + "#none - was " + o.action + ", abandoned");
        } else {
          copy(archive(o.path, o.rev), new File(toLocal(o.path)));
          out(o.path + "#" + o.rev + " - was " + o.action + ", reverted");
        }
      }
    }
  }

  void lock(List<String> args, boolean lock) {
    for (String arg : args) {
      for (Open o : myOpened(arg)) {
        Open other = null;
        for (Open x : opens) {
          other = x.locked && x.path.equals(o.path) && !x.client.equals(client) ? x : other;
        }
        if (lock && other != null) {
          err(o.path + " - already locked by " + other.user + "@" + other.client);
        } else {
          o.locked = lock;
          out(o.path + " - " + (lock ? "locking" : "unlocking"));
        }
      }
    }
  }

  void reopen(List<String> args) {
    // -t is taken and ignored, so the file type never changes as it would under p4 reopen -t.
    String change = options(args, "-c -t").getOrDefault("-c", "default");
    if (!change.equals("default") && pending(change) == null) {
      err("Change " + change + " unknown.");
      return;
    }
    for (String arg : args) {
      for (Open o : myOpened(arg)) {
        o.change = change;
        out(o.path + "#" + Math.max(o.rev, 1) + " - reopened; " + changeName(change));
      }
    }
  }

  void change(List<String> args) throws IOException {
    Map<String, String> o = options(args, "");
    // With none of -o, -d or -i nothing is done, where p4 change opens a form in an editor.
    if (o.containsKey("-o")) {
      Change c = args.isEmpty() ? null : change(number(args.get(0)));
      if (!args.isEmpty() && c == null) {
        err("Change " + args.get(0) + " unknown.");
        return;
      }
      String num = c == null ? "default" : String.valueOf(c.num);
      Spec spec = new Spec().set("Change", c == null ? "new" : num);
      if (c != null) {
        spec.set("Date", date(c.time, "yyyy/MM/dd HH:mm:ss"));
      }
      spec.set("Client", client).set("User", c == null ? user : c.user)
          .set("Status", c == null ? "new" : c.status)
          .set("Description", c == null ? new String[] { "<enter description here>" }
              : c.desc.split("\n"));
      List<String> files = new ArrayList<String>();
      for (Open open : opens) {
        if (open.client.equals(client) && open.change.equals(num)) {
          files.add(open.path + "\t# " + open.action);
        }
      }
      for (Rev r : revs) {
        if (c != null && r.change == c.num) {
          files.add(r.path + "\t# " + r.action);
        }
      }
      files.sort(null);
      if (!files.isEmpty()) {
        spec.put("Files", files);
      }
      out.print(spec.format(CHANGE_HEAD));
    } else if (o.containsKey("-d")) {
      for (String arg : args) {
        Change c = pending(arg);
        long held = opens.stream().filter(x -> c != null && x.change.equals(arg)).count();
        if (c == null) {
          err("Change " + arg + " unknown.");
        } else if (held > 0) {
          err("Change " + arg + " has " + held + " open file(s) associated with it and can't be "
              + "deleted.");
        } else {
          changes.remove(c);
          out("Change " + arg + " deleted.");
        }
      }
    } else if (o.containsKey("-i")) {
      Spec spec = readForm();
      List<String> listed = formFiles(spec);
      String num = spec.first("Change");
      String desc = description(spec);
      if (desc.trim().isEmpty()) {
        err("Change description missing.  You must enter one.");
        return;
      }
      Change c = "new".equals(num) ? newChange(desc) : pending(num);
      if (c == null) {
        err("Change " + num + " unknown.");
        return;
      }
      c.desc = desc;
      int moved = 0;
      for (Open open : opens) {
        boolean mine = open.client.equals(client);
        if (mine && listed.contains(open.path) && (open.change.equals("default")
            || open.change.equals(String.valueOf(c.num)))) {
          open.change = String.valueOf(c.num);
          moved++;
        } else if (mine && open.change.equals(String.valueOf(c.num))) {
          open.change = "default";
        }
      }
      out("Change " + c.num + ("new".equals(num)
          ? moved > 0 ? " created with " + moved + " open file(s)." : " created." : " updated."));
    }
  }

  Change newChange(String desc) {
    Change c = new Change();
    c.num = ++counter;
    c.client = client;
    c.user = user;
    c.status = "pending";
    c.time = System.currentTimeMillis() / 1000;
    c.desc = desc;
    changes.add(c);
    return c;
  }

  void submit(List<String> args) throws IOException {
    Map<String, String> o = options(args, "-c -d");
    // The -d value is taken but never used. Without -c or -i, num stays null and the command fails
    // with "Change null unknown.", whereas p4 submit and p4 submit -d both work on the default
    // changelist.
    String num = o.get("-c");
    String desc = null;
    List<String> listed = null;
    if (o.containsKey("-i")) {
      Spec spec = readForm();
      num = spec.first("Change");
      desc = description(spec);
      listed = formFiles(spec);
    }
    Change c = "new".equals(num) ? null : pending(num);
    if (c == null && !"new".equals(num)) {
      err("Change " + num + " unknown.");
      return;
    }
    desc = desc == null ? c.desc : desc;
    String from = c == null ? "default" : String.valueOf(c.num);
    List<Open> files = new ArrayList<Open>();
    for (Open open : opens) {
      if (open.client.equals(client) && open.change.equals(from)
          && (listed == null || listed.contains(open.path))) {
        files.add(open);
      }
    }
    files.sort((x, y) -> x.path.compareTo(y.path));
    if (files.isEmpty()) {
      err("No files to submit.");
      return;
    }
    if (desc.trim().isEmpty()) {
      err("Change description missing.  You must enter one.");
      return;
    }
    for (Open open : files) {
      if (!new File(toLocal(open.path)).isFile()) {
        err(toLocal(open.path) + " - file(s) not found.");
        return;
      }
      if (!open.resolved) {
        err("Merges still pending -- use 'resolve' to merge files.");
        return;
      }
      for (Open other : opens) {
        if (other.locked && other.path.equals(open.path) && !other.client.equals(client)) {
          err(open.path + " - already locked by " + other.user + "@" + other.client);
          return;
        }
      }
    }
    for (Open open : opens) {
      if (c != null && open.change.equals(from) && !files.contains(open)) {
        open.change = "default";
      }
    }
    c = c == null ? newChange(desc) : c;
    c.desc = desc;
    out("Submitting change " + c.num + ".");
    out("Locking " + files.size() + " files ...");
    for (Open open : files) {
      Rev head = head(open.path);
      Rev r = new Rev();
      r.path = open.path;
      r.rev = head == null ? 1 : head.rev + 1;
      r.change = c.num;
      r.action = open.action;
      copy(new File(toLocal(open.path)), archive(r.path, r.rev));
      revs.add(r);
      have(client).put(r.path, r.rev);
      if (open.from != null) {
        Integ g = new Integ();
        g.target = open.path;
        g.source = open.from;
        g.rev = open.fromRev;
        integs.add(g);
      }
      out(r.action + " " + r.path + "#" + r.rev);
      opens.remove(open);
      if (o.containsKey("-r")) {
        Open again = new Open();
        again.path = r.path;
        again.client = client;
        again.user = user;
        again.action = "edit";
        again.rev = r.rev;
        opens.add(again);
      }
    }
    c.status = "submitted";
    c.time = System.currentTimeMillis() / 1000;
    out("Change " + c.num + " submitted.");
  }

  /** add and edit: open files in a changelist (-c, else the default one). */
  void open(List<String> args, String action) {
    // -t is taken and ignored, so add and edit always give type text, unlike p4 add -t or edit -t.
    String change = options(args, "-c -t").getOrDefault("-c", "default");
    if (!change.equals("default") && pending(change) == null) {
      err("Change " + change + " unknown.");
      return;
    }
    for (String arg : args) {
      String[] a = argument(arg);
      Rev head = a == null ? null : head(a[0]);
      Open open = a == null ? null : opened(client, a[0]);
      if (a == null || toLocal(a[0]) == null) {
        err(arg + " - file(s) not in client view.");
      } else if (open != null) {
        err(a[0] + " - currently opened for " + open.action);
      } else if (action.equals("add") && head != null && !head.action.equals("delete")) {
        err(a[0] + " - can't add existing file");
      } else if (action.equals("edit") && head == null) {
        err(arg + " - file(s) not on client.");
      } else {
        open = new Open();
        open.path = a[0];
        open.client = client;
        open.user = user;
        open.action = action;
        open.change = change;
        if (head != null) {
          open.rev = have(client).getOrDefault(a[0], head.rev);
          have(client).put(a[0], open.rev);
        }
        opens.add(open);
        out(a[0] + "#" + Math.max(open.rev, 1) + " - opened for " + action);
      }
    }
  }

  void branches() {
    for (Map.Entry<String, Spec> e : branches.entrySet()) {
      String update = e.getValue().first("Update");
      out("Branch " + e.getKey() + " " + (update == null ? "" : update.split(" ")[0]) + " '"
          + oneLine(description(e.getValue())) + "'");
    }
  }

  void branch(List<String> args) throws IOException {
    Map<String, String> o = options(args, "");
    if (o.containsKey("-i")) {
      Spec form = readForm();
      Spec spec = new Spec().set("Branch", form.first("Branch"))
          .set("Update", date(System.currentTimeMillis() / 1000, "yyyy/MM/dd HH:mm:ss"))
          .set("Owner", form.first("Owner") == null ? user : form.first("Owner"))
          .set("Description", description(form).split("\n"))
          .set("Options", form.first("Options") == null ? "unlocked" : form.first("Options"));
      spec.put("View", form.getOrDefault("View", new ArrayList<String>()));
      branches.put(spec.first("Branch"), spec);
      out("Branch " + spec.first("Branch") + " saved.");
    } else {
      // A -d option reaches this branch and prints the spec, where p4 branch -d deletes it.
      String name = args.isEmpty() ? "" : args.get(0);
      Spec spec = branches.get(name);
      out.print((spec != null ? spec : new Spec().set("Branch", name).set("Owner", user)
          .set("Description", "Created by " + user + ".").set("Options", "unlocked")
          .set("View")).format(BRANCH_HEAD));
    }
  }

  void integ(List<String> args) throws IOException {
    // Only the branch-spec form (-b with -s) is handled. p4 also integrates from a source file
    // argument to a target without a branch spec, and accepts -b alone.
    Map<String, String> o = options(args, "-b -s");
    boolean preview = o.containsKey("-n");
    Spec branch = branches.get(o.get("-b"));
    String[] from = o.containsKey("-s") ? argument(o.get("-s")) : null;
    if (branch == null || from == null) {
      err(branch == null ? "Branch " + o.get("-b") + " unknown." : "Missing -s source file.");
      return;
    }
    List<Pattern> targets = new ArrayList<Pattern>();
    for (String arg : args) {
      String[] a = argument(arg);
      targets.add(regex(a == null ? arg : a[0]));
    }
    boolean any = false;
    for (String source : files(from[0], false)) {
      String target = map(view(branch), source, false);
      List<Rev> history = history(source, from[1]);
      boolean wanted = targets.isEmpty();
      for (Pattern t : targets) {
        wanted |= target != null && t.matcher(target).matches();
      }
      if (target == null || !wanted || history.isEmpty()) {
        continue;
      }
      any = true;
      Rev r = history.get(0);
      Open open = opened(client, target);
      int done = open != null && source.equals(open.from) ? open.fromRev : 0;
      for (Integ g : integs) {
        done = g.target.equals(target) && g.source.equals(source) ? Math.max(done, g.rev) : done;
      }
      Rev head = head(target);
      String local = toLocal(target);
      if (r.rev <= done) {
        err(source + " - all revision(s) already integrated.");
        continue;
      } else if (local == null) {
        err(target + " - file(s) not in client view.");
        continue;
      }
      out(head == null ? target + "#1 - branch/sync from " + source + "#" + r.rev
          : target + "#" + head.rev + " - integrate from " + source + "#" + r.rev);
      if (preview) {
        continue;
      }
      if (open == null) {
        open = new Open();
        open.path = target;
        open.client = client;
        open.user = user;
        open.action = head == null ? "branch" : "integrate";
        opens.add(open);
      }
      open.from = source;
      open.fromRev = r.rev;
      open.resolved = head == null;
      if (head == null) {
        copy(archive(source, r.rev), new File(local));
      } else if (!have(client).containsKey(target)) {
        open.rev = head.rev;
        have(client).put(target, head.rev);
        copy(archive(target, head.rev), new File(local));
      } else {
        open.rev = open.rev == 0 ? have(client).get(target) : open.rev;
      }
    }
    if (!any) {
      err(o.get("-s") + " - no such file(s).");
    }
  }

  /** resolve -n lists the pending merges; otherwise each takes its source ("-at"). */
  void resolve(List<String> args) throws IOException {
    // Any option other than -n is ignored, so -am, -ay or -as still copy the source. p4 would
    // merge, keep the client file, or accept only safe resolves.
    Map<String, String> o = options(args, "");
    List<Open> merges = new ArrayList<Open>();
    for (Open open : opens) {
      if (open.client.equals(client) && !open.resolved) {
        merges.add(open);
      }
    }
    if (merges.isEmpty()) {
      err("No file(s) to resolve.");
    }
    merges.sort((x, y) -> x.path.compareTo(y.path));
    for (Open open : merges) {
      String local = toLocal(open.path);
      if (o.containsKey("-n")) {
        out(local + " - merging " + open.from + "#" + open.fromRev);
      } else {
        copy(archive(open.from, open.fromRev), new File(local));
        open.resolved = true;
        out(local + " - copy from " + open.from + "#" + open.fromRev);
      }
    }
  }
}
