// Build preparation, run by gmavenplus at generate-sources:
// 1. each resolved AAR is unpacked under target/aars/ and its classes.jar put on the class path;
// 2. aapt makes R for the SDK (com.netflix.nfgsdk) and each AAR package, and the resource table
//    that Robolectric reads through com/android/tools/test_config.properties;
// 3. the sources in the build are src/main/java and the stand-ins of stubs/ less stubs/backend (the
//    backend stand-in is built with the tests).
import org.apache.maven.artifact.handler.DefaultArtifactHandler
import java.nio.file.Files

def unzip(File zip, File dest) {
    new java.util.zip.ZipFile(zip).withCloseable { z ->
        z.entries().each { e ->
            def out = new File(dest, e.name)
            if (e.directory) { out.mkdirs(); return }
            out.parentFile.mkdirs()
            out.withOutputStream { o -> o << z.getInputStream(e) }
        }
    }
}

def base = project.basedir
def target = new File(project.build.directory)
def aarRoot = new File(target, 'aars')
def resDirs = []
def packages = []

project.artifacts.findAll { it.type == 'aar' }.each { a ->
    def dir = new File(aarRoot, "${a.groupId}-${a.artifactId}-${a.version}")
    if (!new File(dir, '.done').exists()) {
        unzip(a.file, dir)
        // aapt 1 does not read some aapt2 forms: ids as <id>, the API 31 attribute lStar, formats
        // given again for framework attributes, <macro> (inlined where it is used), ids first named where
        // they are used, and resources for API 31 and later (framework-res here is API 29).
        def res = new File(dir, 'res')
        if (res.exists()) {
            res.listFiles().findAll { it.name =~ /-v3[1-9]/ }.each { it.deleteDir() }
            def xmls = []
            res.eachFileRecurse { if (it.name.endsWith('.xml')) xmls << it }
            def macros = [:]
            xmls.each { f -> (f.text =~ /<macro name="([^"]+)">([^<]*)<\/macro>/).each { macros[it[1]] = it[2] } }
            xmls.each { f ->
                def t = f.text
                def u = t.replaceAll(/<id name="([^"]+)"\s*\/>/, '<item type="id" name="$1"/>')
                         .replaceAll(/<attr name="android:lStar"\s*\/>/, '<attr name="android_lStar" format="float"/>')
                         .replaceAll(/android:lStar=/, 'android_lStar_unused=')
                         .replaceAll(/<attr format="[^"]*" name="(android:[^"]+)"\s*\/>/, '<attr name="$1"/>')
                         .replaceAll(/<macro name="[^"]+">[^<]*<\/macro>/, '')
                         .replaceAll(/<dimen name="([^"]+)">([0-9.]+%)<\/dimen>/, '<item name="$1" type="dimen" format="fraction">$2</item>')
                         .replaceAll(/@macro\/([A-Za-z0-9_]+)/) { all, name -> macros[name] ?: all }
                if (!f.parentFile.name.startsWith('values')) u = u.replace('"@id/', '"@+id/')
                if (u != t) f.text = u
            }
        }
        new File(dir, '.done').text = 'ok'
    }
    def jar = new File(dir, 'classes.jar')
    if (!jar.exists()) new java.util.zip.ZipOutputStream(new FileOutputStream(jar)).close()
    a.file = jar
    def handler = new DefaultArtifactHandler('aar')
    handler.addedToClasspath = true
    handler.extension = 'aar'
    handler.language = 'java'
    a.artifactHandler = handler
    def res = new File(dir, 'res')
    if (res.exists() && res.list().length > 0) resDirs << res
    def manifest = new File(dir, 'AndroidManifest.xml')
    if (manifest.exists()) {
        def pkg = new groovy.xml.XmlSlurper().parse(manifest).@package.text()
        if (pkg && !packages.contains(pkg)) packages << pkg
    }
}

// R and resources
def genDir = new File(target, 'generated-sources/aapt')
genDir.mkdirs()
def apk = new File(target, 'robolectric/resources.ap_')
apk.parentFile.mkdirs()
// The manifest as a game's build merges it: ${applicationId} becomes the app's id (the SDK's package here).
def merged = new File(target, 'robolectric/AndroidManifest.xml')
merged.text = new File(base, 'src/main/AndroidManifest.xml').text.replace('${applicationId}', 'com.netflix.nfgsdk')
def cmd = ['aapt', 'package', '-f', '-m', '--auto-add-overlay', '--non-constant-id',
           '-M', merged.path,
           '-I', project.properties['framework.res'],
           '-J', genDir.path, '-F', apk.path, '--custom-package', 'com.netflix.nfgsdk']
if (packages) cmd += ['--extra-packages', packages.join(':')]
cmd += ['-S', new File(base, 'src/main/res').path]
resDirs.each { cmd += ['-S', it.path] }
def assets = new File(base, 'src/main/assets')
if (assets.exists()) cmd += ['-A', assets.path]
def proc = cmd.execute()
def out = new StringBuffer(), err = new StringBuffer()
proc.waitForProcessOutput(out, err)
if (proc.exitValue() != 0) {
    throw new RuntimeException("aapt failed:\n" + err + out)
}
def cfg = new File(target, 'generated-test-resources/robolectric/com/android/tools/test_config.properties')
cfg.parentFile.mkdirs()
cfg.text = "android_merged_manifest=${merged.path}\n" +
           "android_resource_apk=${apk.path}\n" +
           "android_custom_package=com.netflix.nfgsdk\n"

// Sources in the build: links to each file of src/main/java.
def srcRoot = new File(base, 'src/main/java')
def outRoot = new File(project.properties['src.filtered'])
if (outRoot.exists()) outRoot.deleteDir()
def link = { File root, File f ->
    def l = new File(outRoot, root.toPath().relativize(f.toPath()).toString())
    l.parentFile.mkdirs()
    Files.createSymbolicLink(l.toPath(), f.toPath())
}
srcRoot.eachFileRecurse(groovy.io.FileType.FILES) { f -> link(srcRoot, f) }
def stubs = new File(base, 'stubs')
if (stubs.exists()) {
    stubs.eachFileRecurse(groovy.io.FileType.FILES) { f ->
        if (!f.path.startsWith(new File(stubs, 'backend').path + File.separator)) link(stubs, f)
    }
}
