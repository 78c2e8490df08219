#!/usr/bin/env python3
"""Android pre-build step for a plain-Maven build (run by exec-maven-plugin in
generate-sources, after maven-dependency-plugin copied the AARs to target/aar/ and the
test-only ones to target/aar-test/).

 1. unzips each AAR (classes.jar, libs/*.jar, res/, AndroidManifest.xml, R.txt) into
    target/aar[-test]/<name>/ and its classes into target/classes (test-only AARs:
    target/test-classes), so kotlinc, javac, surefire and exec:java all see them
    (Maven puts no AAR on a class path);
 2. merges resources for Debian's aapt (v1), which the AARs' res/ were not written for:
    <id name=".."/> becomes <item type="id" name=".."/>; an <attr> already defined by a
    higher-priority source (the app, or an earlier AAR) is dropped or turned into a
    reference (support-library and AndroidX both define e.g. "tintMode", in different
    formats); framework attributes newer than framework-res.apk (android:lStar, API 31)
    are removed;
 3. aapt package: target/generated-sources/r/<app package>/R.java,
    target/resources.ap_ (the compiled resources Robolectric loads) and target/R.txt;
 4. one R class per AAR package, holding that AAR's own symbols (its R.txt) with the
    final ids, into target/generated-sources/r-libs (javac only);
 5. target/test-classes/com/android/tools/test_config.properties for Robolectric.
Before that (0.) it links the sources to build into target/src-main: the .java and .kt files
of each --sources folder, less those matching an --excludes glob (relative to the folder).

usage: android-prebuild.py TARGET_DIR [--aapt aapt] [--framework framework-res.apk]
           [--sources dir,dir] [--excludes "glob glob"] [--extra-packages pkg:pkg]
"""
import argparse, fnmatch, os, re, shutil, subprocess, sys, zipfile
import xml.etree.ElementTree as ET

ap = argparse.ArgumentParser()
ap.add_argument('target')
ap.add_argument('--aapt', default='aapt')
ap.add_argument('--framework', default='/usr/share/android-framework-res/framework-res.apk')
ap.add_argument('--first', default='', help='comma-separated groupId prefixes whose resources win')
ap.add_argument('--sources', default='')
ap.add_argument('--excludes', default='')
ap.add_argument('--extra-packages', default='')
ap.add_argument('--manifest', default=None)
ap.add_argument('--res', default=None)
a = ap.parse_args()

target = os.path.abspath(a.target)
base = os.path.dirname(target)
manifest = a.manifest or os.path.join(base, 'src/main/AndroidManifest.xml')
app_res = a.res or os.path.join(base, 'src/main/res')
classes = os.path.join(target, 'classes')
gen = os.path.join(target, 'generated-sources/r')
gen_libs = os.path.join(target, 'generated-sources/r-libs')
merged = os.path.join(target, 'aar-res')
for d in (classes, gen, gen_libs):
    os.makedirs(d, exist_ok=True)

# ---- 0. link the sources to build ------------------------------------------------------
src_out = os.path.join(target, 'src-main')
shutil.rmtree(src_out, ignore_errors=True)
excludes = a.excludes.split()
linked = 0
for root in [r for r in a.sources.split(',') if r]:
    rd = os.path.join(base, root)
    for dp, dn, fns in os.walk(rd):
        for fn in fns:
            rel = os.path.relpath(os.path.join(dp, fn), rd)
            if fn.endswith(('.java', '.kt')) and not any(fnmatch.fnmatch(rel, x) for x in excludes):
                os.makedirs(os.path.dirname(os.path.join(src_out, rel)), exist_ok=True)
                os.symlink(os.path.join(dp, fn), os.path.join(src_out, rel))
                linked += 1

# ---- 1. unzip AARs ---------------------------------------------------------------
if not shutil.which(a.aapt) or not os.path.exists(a.framework):
    sys.exit(f'android-prebuild: needs {a.aapt} and {a.framework}: '
             'apt-get install -y aapt android-framework-res')
first = [p for p in a.first.split(',') if p]
def prio(f):
    for i, p in enumerate(first):
        if f.startswith(p + '.'):
            return i
    return len(first)

def unpack(src, d, classes_dir):
    stamp = os.path.join(d, '.unpacked')
    if os.path.exists(stamp) and os.path.getmtime(stamp) >= os.path.getmtime(src) \
            and os.path.exists(os.path.join(classes_dir, '.aar-classes')):
        return
    shutil.rmtree(d, ignore_errors=True)
    with zipfile.ZipFile(src) as z:
        for n in z.namelist():
            if n in ('classes.jar', 'AndroidManifest.xml', 'R.txt') or \
                    n.startswith('res/') or (n.startswith('libs/') and n.endswith('.jar')):
                z.extract(n, d)
    ld = os.path.join(d, 'libs')
    for j in ['classes.jar'] + (['libs/' + x for x in sorted(os.listdir(ld))] if os.path.isdir(ld) else []):
        jp = os.path.join(d, j)
        if os.path.exists(jp):
            with zipfile.ZipFile(jp) as z:
                for n in z.namelist():
                    if n != 'META-INF/MANIFEST.MF' and not n.endswith('/'):
                        z.extract(n, classes_dir)
    open(stamp, 'w').close()

libs = []  # (name, dir, package), in resource priority order
found = []
for sub, classes_dir in (('aar', classes), ('aar-test', os.path.join(target, 'test-classes'))):
    src_dir = os.path.join(target, sub)
    if os.path.isdir(src_dir):
        found += [(f, src_dir, classes_dir) for f in os.listdir(src_dir) if f.endswith('.aar')]
for f, src_dir, classes_dir in sorted(found, key=lambda x: (prio(x[0]), x[0])):
    d = os.path.join(src_dir, f[:-4])
    os.makedirs(classes_dir, exist_ok=True)
    unpack(os.path.join(src_dir, f), d, classes_dir)
    m = open(os.path.join(d, 'AndroidManifest.xml'), encoding='utf-8').read()
    libs.append((f[:-4], d, re.search(r'package="([^"]+)"', m).group(1)))
for classes_dir in {c for _, _, c in found}:
    open(os.path.join(classes_dir, '.aar-classes'), 'w').close()

# ---- 2. merge resources for aapt v1 ----------------------------------------------
fw = subprocess.run([a.aapt, 'dump', 'resources', a.framework], capture_output=True, text=True).stdout
fw_attrs = set(re.findall(r'android:attr/(\w+)', fw))
for prefix, uri in (('android', 'http://schemas.android.com/apk/res/android'),
                    ('tools', 'http://schemas.android.com/tools'),
                    ('app', 'http://schemas.android.com/apk/res-auto'),
                    ('xliff', 'urn:oasis:names:tc:xliff:document:1.2')):
    ET.register_namespace(prefix, uri)
NEEDS_FIX = re.compile(r'<(id|attr|macro|overlayable|staging-public-group|public-group)\b|name="android:')
BARE_DIMEN = re.compile(r'<dimen name="(\w+)">(-?[0-9.]+)</dimen>')
stripped = set()   # framework attributes newer than the framework-res aapt links against
AAPT2_ONLY = {'macro', 'overlayable', 'staging-public-group', 'staging-public-group-final', 'public-group'}
ANDROID_ATTR = re.compile(r'\s+android:(\w+)="[^"]*"')

def attrs_defined(res_dir):
    out = set()
    for sub in os.listdir(res_dir):
        if sub.startswith('values'):
            for fn in os.listdir(os.path.join(res_dir, sub)):
                if fn.endswith('.xml'):
                    try:
                        root = ET.parse(os.path.join(res_dir, sub, fn)).getroot()
                    except ET.ParseError:
                        continue
                    for e in root.iter('attr'):
                        n = e.get('name', '')
                        if not n.startswith('android:') and (e.get('format') or len(e)):
                            out.add(n)
    return out

def fix_values(path, dst, defined):
    root = ET.parse(path).getroot()
    for e in list(root):
        if e.tag in AAPT2_ONLY:
            root.remove(e)
        elif e.tag == 'id':
            e.tag = 'item'
            e.set('type', 'id')
        elif e.tag == 'attr' and e.get('name') in defined:
            root.remove(e)
        elif e.tag == 'declare-styleable':
            named = set()
            for c in list(e):
                n = c.get('name', '')
                if c.tag != 'attr':
                    continue
                if n in named:      # aapt v1 refuses an attribute listed twice
                    e.remove(c)
                    continue
                named.add(n)
                if n.startswith('android:'):
                    if n[8:] not in fw_attrs:
                        e.remove(c)
                        stripped.add(n)
                    for k in [k for k in c.attrib if k != 'name']:
                        del c.attrib[k]     # a framework attribute is referenced, not defined
                elif n in defined and (c.get('format') or len(c)):
                    for k in list(c.attrib):
                        if k != 'name':
                            del c.attrib[k]
                    for g in list(c):
                        c.remove(g)
        elif e.tag in ('style', 'item'):
            for c in list(e if e.tag == 'style' else []):
                n = c.get('name', '')
                if n.startswith('android:') and n[8:] not in fw_attrs:
                    e.remove(c)
                    stripped.add(n)
    ET.ElementTree(root).write(dst, encoding='utf-8', xml_declaration=True)

def fix_xml(path, dst):
    s = open(path, encoding='utf-8').read()
    def keep(m):
        if m.group(1) in fw_attrs:
            return m.group(0)
        stripped.add('android:' + m.group(1))
        return ''
    t = ANDROID_ATTR.sub(keep, s)
    with open(dst, 'w', encoding='utf-8') as o:
        o.write(t)

shutil.rmtree(merged, ignore_errors=True)
defined = attrs_defined(app_res) if os.path.isdir(app_res) else set()
res_args = ['-S', app_res] if os.path.isdir(app_res) else []
for name, d, pkg in libs:
    r = os.path.join(d, 'res')
    if not os.path.isdir(r):
        continue
    out = os.path.join(merged, name)
    for sub in sorted(os.listdir(r)):
        os.makedirs(os.path.join(out, sub), exist_ok=True)
        for fn in os.listdir(os.path.join(r, sub)):
            s, t = os.path.join(r, sub, fn), os.path.join(out, sub, fn)
            text = open(s, encoding='utf-8', errors='replace').read() if fn.endswith('.xml') else ''
            if sub.startswith('values') and BARE_DIMEN.search(text):
                with open(t, 'w', encoding='utf-8') as o:   # unitless dimens: floats for aapt v1
                    o.write(BARE_DIMEN.sub(r'<item name="\1" type="dimen" format="float">\2</item>', text))
                if NEEDS_FIX.search(text):
                    fix_values(t, t, defined)
            elif sub.startswith('values') and NEEDS_FIX.search(text):
                fix_values(s, t, defined)
            elif not sub.startswith('values') and fn.endswith('.xml') and \
                    any(n not in fw_attrs for n in re.findall(r'android:(\w+)=', text)):
                fix_xml(s, t)
            else:
                os.link(s, t)
    defined |= attrs_defined(r)
    if os.path.isdir(out):
        res_args += ['-S', out]

# aapt2 creates the ids that a library's files reference as @id/x; aapt v1 wants them declared
ids_res = os.path.join(merged, '_ids')
os.makedirs(os.path.join(ids_res, 'values'), exist_ok=True)
ref_ids = set()
for dp, dn, fns in os.walk(merged):
    for fn in fns:
        if fn.endswith('.xml'):
            ref_ids |= set(re.findall(r'"@id/(\w+)"', open(os.path.join(dp, fn), encoding='utf-8', errors='replace').read()))
with open(os.path.join(ids_res, 'values', 'ids.xml'), 'w', encoding='utf-8') as o:
    o.write('<resources>\n' + ''.join(f'  <item type="id" name="{i}"/>\n' for i in sorted(ref_ids)) + '</resources>\n')
res_args += ['-S', ids_res]

# ---- 3. aapt ---------------------------------------------------------------------
assets = os.path.join(os.path.dirname(app_res), 'assets')
cmd = [a.aapt, 'package', '-f', '-m', '--auto-add-overlay', '-M', manifest] + res_args + \
      (['-A', assets] if os.path.isdir(assets) else []) + \
      (['--extra-packages', a.extra_packages] if a.extra_packages else []) + \
      ['-I', a.framework, '-J', gen, '--output-text-symbols', target,
       '-F', os.path.join(target, 'resources.ap_')]
r = subprocess.run(cmd, capture_output=True, text=True)
sys.stderr.write('\n'.join(l for l in r.stderr.splitlines()
                           if 'warning' not in l.lower() and 'already defined' not in l) + '\n'
                 if r.returncode else '')
if r.returncode:
    sys.exit(r.returncode)

# ---- 4. library R classes (each AAR's symbols, final ids) ---------------------------
final = {}
for line in open(os.path.join(target, 'R.txt'), encoding='utf-8'):
    p = line.split(' ', 3)
    if len(p) == 4:
        final[(p[1], p[2])] = (p[0], p[3].strip())
shutil.rmtree(gen_libs, ignore_errors=True)
app_pkg = re.search(r'package="([^"]+)"', open(manifest, encoding='utf-8').read()).group(1)
by_pkg = {}
for name, d, pkg in libs:
    if pkg == app_pkg:
        continue
    for line in open(os.path.join(d, 'R.txt'), encoding='utf-8'):
        p = line.split(' ', 3)
        if len(p) == 4 and (p[1], p[2]) in final:
            by_pkg.setdefault(pkg, set()).add((p[1], p[2]))
for pkg, syms in by_pkg.items():
    out = os.path.join(gen_libs, *pkg.split('.'))
    os.makedirs(out, exist_ok=True)
    with open(os.path.join(out, 'R.java'), 'w', encoding='utf-8') as o:
        o.write(f'package {pkg};\n\npublic final class R {{\n')
        for typ in sorted({t for t, _ in syms}):
            o.write(f'  public static final class {typ} {{\n')
            for t, n in sorted(s for s in syms if s[0] == typ):
                jt, v = final[(t, n)]
                o.write(f'    public static final {jt} {n} = {v};\n')
            o.write('  }\n')
        o.write('}\n')

# ---- 5. Robolectric: where the manifest and the compiled resources are -------------
cfg = os.path.join(target, 'test-classes/com/android/tools')
os.makedirs(cfg, exist_ok=True)
with open(os.path.join(cfg, 'test_config.properties'), 'w') as o:
    o.write(f'android_merged_manifest={manifest}\n'
            f'android_resource_apk={os.path.join(target, "resources.ap_")}\n'
            f'android_custom_package={app_pkg}\n')
print(f'android-prebuild: {linked} sources, {len(libs)} AARs, {len(by_pkg)} library R classes, '
      f'{len(final)} resources' +
      (f'; removed (newer than {os.path.basename(a.framework)}): {" ".join(sorted(stripped))}'
       if stripped else ''))
