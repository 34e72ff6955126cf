"""Android's part of the Maven build (run by Maven in generate-sources).

1. Unpacks the AARs that Maven copied to target/aars: their classes go on the class path
   (target/classes, or target/test-classes for test AARs), their resources are rewritten into
   a form Debian's aapt v1 accepts.
2. Runs aapt: R for io.weldaria.proxy and for each AAR package, and the resource package that
   Robolectric loads (target/resources.ap_).
"""
import os
import re
import shutil
import subprocess
import sys
import zipfile
import xml.etree.ElementTree as ET

BASE = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
TARGET = os.path.join(BASE, 'target')
MAIN = os.path.join(BASE, 'src', 'main')
TEST_AARS = ('androidx.test.',)
INCLUDE_API = 34
ANDROID_NS = 'http://schemas.android.com/apk/res/android'


def unpack_aars():
    aars = []
    for name in sorted(os.listdir(os.path.join(TARGET, 'aars'))):
        if not name.endswith('.aar'):
            continue
        dest = os.path.join(TARGET, 'aar', name[:-4])
        test = name.startswith(TEST_AARS)
        classes = os.path.join(TARGET, 'test-classes' if test else 'classes')
        if not os.path.exists(dest):
            with zipfile.ZipFile(os.path.join(TARGET, 'aars', name)) as z:
                z.extractall(dest)
        stamp = os.path.join(classes, '.aar-' + name)
        if not os.path.exists(stamp):
            jars = [os.path.join(dest, 'classes.jar')]
            libs = os.path.join(dest, 'libs')
            if os.path.isdir(libs):
                jars += [os.path.join(libs, j) for j in os.listdir(libs) if j.endswith('.jar')]
            for jar in jars:
                if os.path.exists(jar):
                    with zipfile.ZipFile(jar) as z:
                        z.extractall(classes, [n for n in z.namelist() if not n.startswith('META-INF') or n.endswith('.kotlin_module')])
            os.makedirs(classes, exist_ok=True)
            open(stamp, 'w').close()
        if not test:
            aars.append(dest)
    return aars


def api_of(folder):
    m = re.search(r'-v(\d+)$', folder)
    return int(m.group(1)) if m else 0


def rewrite_res(aar):
    """Copies an AAR's res folder in the older forms that aapt v1 accepts."""
    src = os.path.join(aar, 'res')
    dest = os.path.join(TARGET, 'aar-res', os.path.basename(aar))
    if not os.path.isdir(src):
        return None
    if os.path.isdir(dest):
        return dest
    macros = {}
    for folder in os.listdir(src):
        if folder.startswith('values'):
            for name in os.listdir(os.path.join(src, folder)):
                text = open(os.path.join(src, folder, name), encoding='utf-8').read()
                for m in re.finditer(r'<macro name="([^"]+)">([^<]*)</macro>', text):
                    macros[m.group(1)] = m.group(2).strip()

    def expand(text):
        for _ in range(5):
            text = re.sub(r'@macro/([A-Za-z0-9_.]+)', lambda m: macros[m.group(1)], text)
        return text

    for folder in os.listdir(src):
        if api_of(folder) > INCLUDE_API:
            continue
        os.makedirs(os.path.join(dest, folder), exist_ok=True)
        for name in os.listdir(os.path.join(src, folder)):
            path = os.path.join(src, folder, name)
            out = os.path.join(dest, folder, name)
            if not name.endswith('.xml'):
                shutil.copy2(path, out)
                continue
            text = expand(open(path, encoding='utf-8').read())
            if folder.startswith('values'):
                text = re.sub(r'<macro name="[^"]+">[^<]*</macro>', '', text)
                text = re.sub(r'<id name="([^"]+)"\s*/>', r'<item type="id" name="\1"/>', text)
                text = re.sub(r'<id name="([^"]+)">([^<]*)</id>', r'<item type="id" name="\1"/>', text)
                text = re.sub(r'<dimen name="([^"]+)">([0-9.]+%)</dimen>',
                              r'<item type="dimen" name="\1" format="fraction">\2</item>', text)
                text = fix_styleables(text)
            else:
                text = text.replace('"@id/', '"@+id/')
            open(out, 'w', encoding='utf-8').write(text)
    return dest


def fix_styleables(text):
    """Drops the format of redefined android: attributes and duplicate styleable attributes."""
    def one(m):
        body = m.group(2)
        body = re.sub(r'<attr\b[^>]*name="android:[^"]+"[^>]*>',
                      lambda a: re.sub(r'\s+format="[^"]*"', '', a.group(0)), body)
        seen = set()

        def dedupe(a):
            key = a.group(1)
            if key in seen:
                return ''
            seen.add(key)
            return a.group(0)
        body = re.sub(r'<attr name="([^"]+)"[^>]*?(?:/>|>.*?</attr>)', dedupe, body, flags=re.S)
        return m.group(1) + body + m.group(3)
    return re.sub(r'(<declare-styleable[^>]*>)(.*?)(</declare-styleable>)', one, text, flags=re.S)


def manifest_package(aar):
    path = os.path.join(aar, 'AndroidManifest.xml')
    return ET.parse(path).getroot().get('package') if os.path.exists(path) else None


def run_aapt(aars):
    gen = os.path.join(TARGET, 'generated-sources', 'r')
    shutil.rmtree(gen, ignore_errors=True)
    os.makedirs(gen)
    cmd = ['aapt', 'package', '-f', '-m', '--auto-add-overlay', '--no-version-vectors',
           '-M', os.path.join(MAIN, 'AndroidManifest.xml'),
           '-I', os.path.join(TARGET, 'tools', 'android-all-14.jar'),
           '-S', os.path.join(MAIN, 'res')]
    for aar in aars:
        res = rewrite_res(aar)
        if res:
            cmd += ['-S', res]
    cmd += ['-J', gen, '-F', os.path.join(TARGET, 'resources.ap_')]
    result = subprocess.run(cmd, capture_output=True, text=True)
    if result.returncode != 0:
        sys.stderr.write(result.stderr)
        sys.exit(result.returncode)
    split_r(gen, aars)


def split_r(gen, aars):
    """Writes each AAR package's R with just the symbols of its R.txt, valued as in the app's R."""
    path = os.path.join(gen, 'io', 'weldaria', 'proxy', 'R.java')
    text = re.sub(r'/\*.*?\*/', '', open(path, encoding='utf-8').read(), flags=re.S)
    symbols = {}
    for block in re.finditer(r'public static final class (\w+) \{(.*?)\n    \}', text, flags=re.S):
        for decl in re.finditer(r'public static final int(?:\[\])? (\w+)\s*=.*?;', block.group(2), flags=re.S):
            symbols[(block.group(1), decl.group(1))] = decl.group(0)
    open(path, 'w', encoding='utf-8').write(text)
    written = {'io.weldaria.proxy'}
    for aar in aars:
        package = manifest_package(aar)
        r_txt = os.path.join(aar, 'R.txt')
        if not package or package in written or not os.path.exists(r_txt):
            continue
        written.add(package)
        types = {}
        for line in open(r_txt):
            parts = line.split()
            if len(parts) >= 3 and (parts[1], parts[2]) in symbols:
                types.setdefault(parts[1], []).append(symbols[(parts[1], parts[2])])
        body = ''.join('    public static final class %s {\n        %s\n    }\n' % (t, '\n        '.join(d))
                       for t, d in types.items())
        out = os.path.join(gen, *package.split('.'), 'R.java')
        os.makedirs(os.path.dirname(out), exist_ok=True)
        open(out, 'w', encoding='utf-8').write('package %s;\n\npublic final class R {\n%s}\n' % (package, body))


if __name__ == '__main__':
    run_aapt(unpack_aars())
