#!/usr/bin/env python3
"""Android resource step of the Maven build (run by exec-maven-plugin in generate-sources).

Maven has no Android plugin here, so this script does what the Android Gradle plugin would:
  1. unpacks every AAR that maven-dependency-plugin copied to target/aars: its classes.jar and
     libs/*.jar into target/classes, its res/ into target/android/aar/<name>/res;
  2. rewrites the library resources that Debian's aapt (v1, API 29) cannot read;
  3. runs aapt over the app's res/ and the libraries' res/, giving R.java and the resource apk
     that Robolectric loads (target/android/resources.ap_);
  4. compiles R (and one R per library package, whose fields inherit the app's ids) into
     target/classes.
Usage: android_resources.py <basedir> <android-all.jar>
"""
import glob
import os
import re
import shutil
import subprocess
import sys
import zipfile
import xml.etree.ElementTree as ET

BASE = sys.argv[1]
ANDROID_JAR = sys.argv[2]
TARGET = os.path.join(BASE, "target")
OUT = os.path.join(TARGET, "android")
CLASSES = os.path.join(TARGET, "classes")
APP_PACKAGE = "com.syverio.appcompania"
FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk"
LSTAR = "0x01010647"  # android.R.attr.lStar (API 31), unknown to the API-29 framework aapt links against
KEEP_LOCALES = ("es",)


def keep_res_dir(name):
    """Drops folders aapt v1 does not know (qualified above v29) and other locales' translations."""
    m = re.search(r"-v(\d+)$", name)
    if m and int(m.group(1)) > 29:
        return False
    parts = name.split("-")[1:]
    for p in parts:
        if re.fullmatch(r"[a-z]{2,3}", p) and p not in ("v", "ldrtl", "ldltr", "land", "port", "night", "notnight", "car", "desk", "watch", "television", "appliance", "vrheadset") and p not in KEEP_LOCALES:
            return False
        if p.startswith("b+"):
            return False
    return True


def expand_macros(res):
    macros = {}
    for f in glob.glob(os.path.join(res, "values*", "*.xml")):
        text = open(f, encoding="utf-8").read()
        for m in re.finditer(r'<macro name="([^"]+)">([^<]*)</macro>', text):
            macros[m.group(1)] = m.group(2).strip()
    return macros


def fix_values(text, macros):
    text = re.sub(r'<macro name="[^"]+">[^<]*</macro>', "", text)
    text = re.sub(r"<id name=", '<item type="id" name=', text)
    text = re.sub(r'<item type="id" name="([^"]+)"\s*/>', r'<item type="id" name="\1"/>', text)
    # format on a framework attribute inside a styleable is "already defined" for aapt v1
    text = re.sub(r'(<attr name="android:[^"]+")\s+format="[^"]*"', r"\1", text)
    text = re.sub(r'<attr format="[^"]*" (name="android:[^"]+")', r"<attr \1", text)
    text = re.sub(r'<dimen name="([^"]+)">([^<]*%)</dimen>', r'<item type="dimen" format="fraction" name="\1">\2</item>', text)
    # fractions are written as dimen items
    text = re.sub(r'<fraction name="([^"]+)">([^<]*)</fraction>', r'<item type="dimen" format="fraction" name="\1">\2</item>', text)
    text = re.sub(r'<attr name="android:lStar"\s*/>', "", text)
    text = re.sub(r'\s*<item name="android:lStar">[^<]*</item>', "", text)
    return text


def fix_res(res, macros):
    for d in os.listdir(res):
        path = os.path.join(res, d)
        if not keep_res_dir(d):
            shutil.rmtree(path)
            continue
        if d.startswith("navigation"):
            os.rename(path, os.path.join(res, d.replace("navigation", "xml", 1)))
    for f in glob.glob(os.path.join(res, "*", "*.xml")):
        text = open(f, encoding="utf-8").read()
        new = text
        if os.path.basename(os.path.dirname(f)).startswith("values"):
            new = fix_values(new, macros)
        else:
            new = re.sub(r"\bandroid:lStar=\"[^\"]*\"", "", new)
        new = re.sub(r"@macro/([A-Za-z0-9_.]+)", lambda m: macros.get(m.group(1), m.group(0)), new)
        new = new.replace("@navigation/", "@xml/")
        new = re.sub(r'="@id/', '="@+id/', new)
        if new != text:
            open(f, "w", encoding="utf-8").write(new)


def manifest_package(path):
    return ET.parse(path).getroot().get("package")


def unpack_aars():
    libs = []
    for aar in sorted(glob.glob(os.path.join(TARGET, "aars", "*.aar"))):
        name = os.path.basename(aar)[:-4]
        dest = os.path.join(OUT, "aar", name)
        with zipfile.ZipFile(aar) as z:
            z.extractall(dest)
        for jar in [os.path.join(dest, "classes.jar")] + glob.glob(os.path.join(dest, "libs", "*.jar")):
            if os.path.exists(jar):
                with zipfile.ZipFile(jar) as j:
                    for n in j.namelist():
                        if n.endswith(".class") or not (n.startswith("META-INF/") and n.endswith((".SF", ".RSA", ".DSA", ".MF"))):
                            if not n.endswith("/"):
                                j.extract(n, CLASSES)
        res = os.path.join(dest, "res")
        pkg = manifest_package(os.path.join(dest, "AndroidManifest.xml"))
        rtxt = os.path.join(dest, "R.txt")
        has_r = os.path.exists(rtxt) and os.path.getsize(rtxt) > 0
        if os.path.isdir(res):
            fix_res(res, expand_macros(res))
        libs.append((name, pkg, res if os.path.isdir(res) and os.listdir(res) else None, has_r, rtxt))
    return libs


def lstar_styleables(libs):
    """Styleables whose R.txt has an android_lStar entry: aapt drops it, the library code reads it."""
    found = {}
    for _, _, _, has_r, rtxt in libs:
        if not has_r:
            continue
        for line in open(rtxt):
            m = re.match(r"int styleable (\w+)_android_lStar \d+", line)
            if m:
                found[m.group(1)] = True
    return found


def add_lstar(rjava, styleables):
    text = open(rjava, encoding="utf-8").read()
    for s in styleables:
        m = re.search(r"(public static final int\[\] %s = \{)([^}]*)(\};)" % s, text)
        if not m:
            continue
        values = [v.strip() for v in m.group(2).split(",") if v.strip()]
        ints = [int(v, 16) for v in values]
        pos = sum(1 for v in ints if v < int(LSTAR, 16))
        values.insert(pos, LSTAR)
        text = text[:m.start(2)] + ", ".join(values) + text[m.end(2):]
        def shift(mm):
            idx = int(mm.group(2))
            return "%s%d;" % (mm.group(1), idx + 1 if idx >= pos else idx)
        text = re.sub(r"(public static final int %s_\w+ = )(\d+);" % s, shift, text)
        text = text.replace("public static final int[] %s = {" % s,
                            "public static final int %s_android_lStar = %d;\n        public static final int[] %s = {" % (s, pos, s), 1)
    return text


def library_files():
    return {os.path.relpath(os.path.join(d, f), CLASSES) for d, _, fs in os.walk(CLASSES) for f in fs}


def prune_app_classes():
    """Removes what earlier builds compiled into target/classes, keeping the libraries and R.

    Hilt's processors skip the app's root component when its generated classes from an earlier
    build are already on the class path, so each build starts from the unpacked libraries alone.
    """
    listing = os.path.join(OUT, "library-classes.txt")
    if not os.path.exists(listing):
        return
    keep = set(open(listing).read().splitlines())
    for path in library_files() - keep:
        os.remove(os.path.join(CLASSES, path))


def main():
    stamp = os.path.join(OUT, "stamp")
    inputs = glob.glob(os.path.join(BASE, "src/main/res/**"), recursive=True) + [os.path.join(BASE, "src/main/AndroidManifest.xml"), os.path.join(BASE, "pom.xml"), __file__]
    newest = max(os.path.getmtime(p) for p in inputs if os.path.exists(p))
    if os.path.exists(stamp) and os.path.getmtime(stamp) >= newest and os.path.exists(os.path.join(CLASSES, "com/syverio/appcompania/R.class")):
        prune_app_classes()
        return
    # Library classes are unpacked anew, so none of an earlier dependency set is left behind.
    for old in (os.path.join(OUT, "aar"), CLASSES):
        if os.path.isdir(old):
            shutil.rmtree(old)
    os.makedirs(CLASSES, exist_ok=True)
    libs = unpack_aars()
    # The app's own res/ gets the same rewrites (its navigation graphs become xml resources).
    app_res = os.path.join(OUT, "res")
    if os.path.isdir(app_res):
        shutil.rmtree(app_res)
    shutil.copytree(os.path.join(BASE, "src/main/res"), app_res)
    fix_res(app_res, {})
    gen = os.path.join(OUT, "gen")
    if os.path.isdir(gen):
        shutil.rmtree(gen)
    os.makedirs(gen)
    cmd = ["aapt", "package", "-f", "-m", "--auto-add-overlay", "--no-version-vectors",
           "--min-sdk-version", "21", "--target-sdk-version", "35",
           "-M", os.path.join(BASE, "src/main/AndroidManifest.xml"),
           "-S", app_res]
    # The first -S wins on a clash: the app's, then material's before appcompat's.
    ordered = sorted([l for l in libs if l[2]], key=lambda l: (not l[0].startswith("material"), not l[0].startswith("appcompat")))
    for l in ordered:
        cmd += ["-S", l[2]]
    cmd += ["-I", FRAMEWORK, "-J", gen, "-F", os.path.join(OUT, "resources.ap_")]
    subprocess.run(cmd, check=True)
    rjava = os.path.join(gen, APP_PACKAGE.replace(".", "/"), "R.java")
    text = add_lstar(rjava, lstar_styleables(libs))
    # Library R classes extend the app's nested classes, so those must not be final.
    text = re.sub(r"public static final class (\w+) \{", r"public static class \1 {", text)
    kinds = re.findall(r"public static class (\w+) \{", text)
    if "xml" in kinds:
        # Navigation graphs are compiled as xml resources (aapt v1 has no navigation type).
        text = text.rstrip().rstrip("}") + "    public static class navigation extends xml {}\n}\n"
        kinds.append("navigation")
    open(rjava, "w", encoding="utf-8").write(text)
    sources = [rjava]
    for pkg in sorted({l[1] for l in libs if l[3] and l[1] != APP_PACKAGE}):
        path = os.path.join(gen, pkg.replace(".", "/"), "R.java")
        os.makedirs(os.path.dirname(path), exist_ok=True)
        body = "".join("    public static final class %s extends %s.R.%s {}\n" % (k, APP_PACKAGE, k) for k in kinds)
        open(path, "w").write("package %s;\n\npublic final class R {\n%s}\n" % (pkg, body))
        sources.append(path)
    subprocess.run(["javac", "-nowarn", "-encoding", "UTF-8", "-source", "17", "-target", "17", "-cp", ANDROID_JAR, "-d", CLASSES] + sources, check=True)
    open(os.path.join(OUT, "library-classes.txt"), "w").write("\n".join(sorted(library_files())) + "\n")
    open(stamp, "w").write("ok\n")


if __name__ == "__main__":
    main()
