#!/usr/bin/env python3
"""Android resource step for a plain Maven build (run by exec-maven-plugin in generate-sources).

- unpacks every AAR copied by maven-dependency-plugin into target/aars/{main,test}
- extracts classes.jar (+ libs/*.jar) into target/classes (main) or target/test-classes (test),
  so javac, kotlinc and surefire see them without any Maven class path trickery
- patches AAR resources that aapt v1 cannot read (aapt2-only syntax)
- runs Debian's aapt v1 (app R.java + target/resources.ap_), then writes each library's R.java
  holding only the symbols of its R.txt (ids taken from the app R), as AGP does
- writes com/android/tools/test_config.properties for Robolectric
"""
import os, re, shutil, subprocess, sys, zipfile
from pathlib import Path

BASEDIR = Path(os.environ.get("BASEDIR", ".")).resolve()
TARGET = Path(os.environ.get("TARGET", BASEDIR / "target")).resolve()
FRAMEWORK_RES = os.environ.get("FRAMEWORK_RES", "/usr/share/android-framework-res/framework-res.apk")
MIN_SDK = os.environ.get("MIN_SDK", "21")
MANIFEST = BASEDIR / "src/main/AndroidManifest.xml"
APP_RES = BASEDIR / "src/main/res"
APP_ASSETS = BASEDIR / "src/main/assets"

def die(msg):
    sys.exit(f"android_prep: {msg}")

def package_of(manifest: Path) -> str:
    m = re.search(r'<manifest\b[^>]*?\bpackage\s*=\s*"([^"]+)"', manifest.read_text(encoding="utf-8"), re.S)
    return m.group(1) if m else ""

def unjar(jar: Path, dest: Path):
    with zipfile.ZipFile(jar) as z:
        for n in z.namelist():
            if n.endswith("/") or n.endswith("module-info.class") or n == "META-INF/MANIFEST.MF":
                continue
            z.extract(n, dest)

# aapt2-only syntax found in AndroidX resources, rewritten for aapt v1
DIMEN_FRACTION = re.compile(r'<dimen\s+name="([^"]+)"\s*>\s*(-?[0-9.]+%p?)\s*</dimen>')
ID_TAG = re.compile(r'<id\s+name="([^"]+)"\s*/>|<id\s+name="([^"]+)"\s*>\s*</id>')
ANDROID_ATTR_WITH_FORMAT = re.compile(r'<attr\b([^>]*?)\s+format="[^"]*"([^>]*?name="android:[^"]+"[^>]*?)/>'
                                      r'|<attr\b([^>]*?name="android:[^"]+"[^>]*?)\s+format="[^"]*"([^>]*?)/>')

FRAMEWORK_API = int(os.environ.get("FRAMEWORK_API", "29"))

_FW_ATTRS = None

def framework_attrs() -> set:
    """Names of the android:attr resources that FRAMEWORK_RES defines (API 29 for Debian's package)."""
    global _FW_ATTRS
    if _FW_ATTRS is None:
        out = subprocess.run(["aapt", "dump", "resources", FRAMEWORK_RES], capture_output=True, text=True).stdout
        _FW_ATTRS = set(re.findall(r"spec resource 0x01[0-9a-f]{6} android:attr/(\w+)", out))
        if not _FW_ATTRS:
            die(f"no attrs found in {FRAMEWORK_RES}")
    return _FW_ATTRS

# framework attrs newer than FRAMEWORK_RES (e.g. android:lStar, API 31, used by androidx.core >= 1.7)
STYLEABLE_ANDROID_ATTR = re.compile(r'<attr\s+name="android:(\w+)"\s*/>')
STYLE_ITEM_ANDROID_ATTR = re.compile(r'\s*<item\s+name="android:(\w+)"\s*>[^<]*</item>')
XML_ANDROID_ATTR = re.compile(r'\s+android:(\w+)\s*=\s*"[^"]*"')
ANY_FORMAT = "reference|string|integer|boolean|color|float|dimension|fraction"
APP_NS = 'xmlns:app="http://schemas.android.com/apk/res-auto"'

def fix_new_android_attrs_values(t: str) -> str:
    fw = framework_attrs()
    # <declare-styleable> entry for an unknown framework attr: declare a local attr named android_X
    # instead. aapt then still emits R.styleable.<Styleable>_android_X (the field name the library's
    # R.txt and classes use), but it indexes an app attr that no XML sets, so hasValue() is false
    # and e.g. ColorStateListInflaterCompat falls back to app:lStar (what happens on API < 31).
    t = STYLEABLE_ANDROID_ATTR.sub(
        lambda m: m.group(0) if m.group(1) in fw else f'<attr name="android_{m.group(1)}" format="{ANY_FORMAT}"/>', t)
    # style items setting an unknown framework attr: drop (outside values-vNN dirs these are rare)
    t = STYLE_ITEM_ANDROID_ATTR.sub(lambda m: m.group(0) if m.group(1) in fw else "", t)
    return t

def fix_new_android_attrs_xml(t: str) -> str:
    """android:X="..." in layouts/colors/drawables for an unknown framework attr X: android:lStar
    becomes app:lStar (read by androidx.core's ColorStateListInflaterCompat), others are dropped."""
    fw = framework_attrs()
    def elem(m):
        e = m.group(0)
        def attr(a):
            x = a.group(1)
            if x in fw:
                return a.group(0)
            if x == "lStar" and "app:lStar=" not in e:
                return a.group(0).replace("android:lStar", "app:lStar")
            return ""
        return XML_ANDROID_ATTR.sub(attr, e)
    t = re.sub(r"<[A-Za-z][^<>]*>", elem, t)
    if "app:lStar=" in t and APP_NS not in t:
        t = re.sub(r"(<[A-Za-z][\w.]*)", lambda m: m.group(1) + " " + APP_NS, t, count=1)
    return t

def fix_res(res: Path):
    # resource dirs qualified for a newer API than framework-res.apk (e.g. values-v31 using
    # @android:color/system_*) cannot be compiled by aapt against it: drop them
    for d in list(res.iterdir()):
        m = re.search(r"-v(\d+)$", d.name)
        if m and int(m.group(1)) > FRAMEWORK_API:
            shutil.rmtree(d)
    # aapt2 resolves forward @id/ references inside a layout; aapt v1 needs @+id/
    for f in res.glob("*/*.xml"):
        if f.parent.name.startswith("values"):
            continue
        s = f.read_text(encoding="utf-8")
        t = fix_new_android_attrs_xml(s.replace('"@id/', '"@+id/'))
        if t != s:
            f.write_text(t, encoding="utf-8")
    for f in res.glob("values*/*.xml"):
        s = f.read_text(encoding="utf-8")
        t = DIMEN_FRACTION.sub(lambda m: f'<item name="{m.group(1)}" type="dimen" format="fraction">{m.group(2)}</item>', s)
        t = ID_TAG.sub(lambda m: f'<item type="id" name="{m.group(1) or m.group(2)}"/>', t)
        t = ANDROID_ATTR_WITH_FORMAT.sub(
            lambda m: f'<attr{m.group(1)}{m.group(2)}/>' if m.group(1) is not None or m.group(2) is not None
            else f'<attr{m.group(3)}{m.group(4)}/>', t)
        t = fix_new_android_attrs_values(t)
        if t != s:
            f.write_text(t, encoding="utf-8")

FIELD = re.compile(r"public static final int(\[\])? (\w+)\s*=\s*([^;]+);", re.S)
CLASS = re.compile(r"public static final class (\w+) \{")

def parse_r(java: Path):
    """(type, name) -> 'int'/'int[]' declaration text, from aapt's R.java for the app package."""
    text = java.read_text(encoding="utf-8")
    heads = [(m.start(), m.group(1)) for m in CLASS.finditer(text)]
    out, i = {}, 0
    for m in FIELD.finditer(text):
        while i + 1 < len(heads) and heads[i + 1][0] < m.start():
            i += 1
        out[(heads[i][1], m.group(2))] = (bool(m.group(1)), " ".join(m.group(3).split()))
    return out

def write_lib_r(pkg: str, r_txt: Path, app_r: dict, gen: Path):
    """Library R class with only the symbols listed in the AAR's R.txt (what AGP does), ids from the app R."""
    by_type, missing = {}, 0
    app_r = dict(app_r)
    for line in r_txt.read_text(encoding="utf-8").splitlines():
        parts = line.split(None, 3)
        if len(parts) < 3:
            continue
        key = (parts[1], parts[2])
        if key not in app_r:
            # e.g. defined only in a dropped values-v31 dir: keep the field (value 0) so library code still links
            missing += 1
            if parts[0] == "int[]":
                continue
            app_r[key] = (False, "0")
        by_type.setdefault(parts[1], []).append(key[1])
    body = []
    for t in sorted(by_type):
        body.append(f"    public static final class {t} {{")
        for n in by_type[t]:
            arr, val = app_r[(t, n)]
            body.append(f"        public static final int{'[]' if arr else ''} {n} = {val};")
        body.append("    }")
    d = gen / pkg.replace(".", "/")
    d.mkdir(parents=True, exist_ok=True)
    (d / "R.java").write_text(f"package {pkg};\n\npublic final class R {{\n" + "\n".join(body) + "\n}\n", encoding="utf-8")
    return missing

def main():
    if not shutil.which("aapt"):
        die("aapt missing (apt-get install -y aapt android-framework-res)")
    if not os.path.isfile(FRAMEWORK_RES):
        die(f"{FRAMEWORK_RES} missing (apt-get install -y android-framework-res)")
    exploded, gen, assets = TARGET / "aar-exploded", TARGET / "generated-sources/r", TARGET / "merged-assets"
    for d in (exploded, gen, assets):
        shutil.rmtree(d, ignore_errors=True)
        d.mkdir(parents=True)
    app_pkg = package_of(MANIFEST)
    lib_res, extra = [], []
    if APP_ASSETS.is_dir():
        shutil.copytree(APP_ASSETS, assets, dirs_exist_ok=True)
    main_names = set()
    for scope in ("main", "test"):
        classes = TARGET / ("classes" if scope == "main" else "test-classes")
        classes.mkdir(parents=True, exist_ok=True)
        for aar in sorted((TARGET / "aars" / scope).glob("*.aar")):
            name = aar.stem
            if scope == "test" and name in main_names:
                continue
            main_names.add(name)
            d = exploded / scope / name
            with zipfile.ZipFile(aar) as z:
                z.extractall(d)
            for jar in [d / "classes.jar", *sorted((d / "libs").glob("*.jar"))]:
                if jar.is_file():
                    unjar(jar, classes)
            if scope == "test":
                continue
            res = d / "res"
            if res.is_dir() and any(res.iterdir()):
                fix_res(res)
                # earlier -S wins in aapt v1: material must override appcompat/core
                if name.startswith("com.google.android.material."):
                    lib_res.insert(0, res)
                else:
                    lib_res.append(res)
            if (d / "assets").is_dir():
                shutil.copytree(d / "assets", assets, dirs_exist_ok=True)
            r_txt = d / "R.txt"
            if r_txt.is_file() and r_txt.stat().st_size > 0:
                p = package_of(d / "AndroidManifest.xml")
                if p and p != app_pkg and p not in [e[0] for e in extra]:
                    extra.append((p, r_txt))
    cmd = ["aapt", "package", "-f", "-m", "--auto-add-overlay", "--no-crunch",
           "--min-sdk-version", MIN_SDK,
           "-M", str(MANIFEST), "-S", str(APP_RES)]
    for r in lib_res:
        cmd += ["-S", str(r)]
    if os.environ.get("EXTRA_PACKAGES"):
        cmd += ["--extra-packages", os.environ["EXTRA_PACKAGES"]]
    cmd += ["-A", str(assets), "-I", FRAMEWORK_RES, "-J", str(gen), "-F", str(TARGET / "resources.ap_")]
    r = subprocess.run(cmd)
    if r.returncode:
        die(f"aapt failed ({r.returncode})")
    app_r = parse_r(gen / app_pkg.replace(".", "/") / "R.java")
    missing = sum(write_lib_r(p, txt, app_r, gen) for p, txt in extra)
    if missing:
        print(f"android_prep: note: {missing} library R.txt symbols have no compiled resource (set to 0)")
    shutil.copy(MANIFEST, TARGET / "AndroidManifest.xml")
    cfg = TARGET / "test-classes/com/android/tools/test_config.properties"
    cfg.parent.mkdir(parents=True, exist_ok=True)
    cfg.write_text(f"android_resource_apk={TARGET / 'resources.ap_'}\n"
                   f"android_merged_manifest={TARGET / 'AndroidManifest.xml'}\n"
                   f"android_merged_assets={assets}\n"
                   f"android_custom_package={app_pkg}\n")
    print(f"android_prep: {len(lib_res)} AAR res dirs, R for {app_pkg} + {len(extra)} library packages")

if __name__ == "__main__":
    main()
