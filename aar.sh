# Unpacks the libraries that ivy.xml fetched into target/classes; Debian's aapt makes R and res.apk.
set -e
cd target
mkdir -p gen aar
for f in lib/*.aar; do unzip -qo $f -d aar/${f#lib/}; done
sed -i 's/<id /<item type="id" /;/android:lStar/d' aar/*/res/values*/*.xml
J="lib/*.jar aar/*/classes.jar aar/*/libs/*.jar"
for j in $J; do unzip -qqo $j -d classes; done
for j in $J; do for s in $(unzip -Z1 $j | grep ^META-INF/services/.); do unzip -p $j $s >> classes/$s; done; done
aapt package -f -m --auto-add-overlay -M ../src/main/AndroidManifest.xml $(printf " -S %s" aar/*/res) \
  -I /usr/share/android-framework-res/framework-res.apk -J gen -F res.apk \
  --extra-packages $(grep -ho 'package="[^"]*' $(grep -l . aar/*/R.txt | sed s/R.txt/A*/) | cut -c10- | paste -sd:)
javac -d classes $(find gen -name R.java)
